package com.allevio.module_common_business

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.view.View
import android.widget.ImageView
import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.BaseActivity
import com.dratavia.commonlib.R
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.activity.ChildrenModeActivity
import com.allevio.module_common_business.activity.ChildrenModePsdActivity
import com.allevio.module_common_business.utils.ChildrenModeUtils
import com.allevio.module_common_business.utils.StatusBarUtil
import com.allevio.module_common_business.widget.ChildrenModeDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import retrofit2.Call

abstract class BaseKaiheiActivity : BaseActivity() {

    @get:JvmName("commonScopeProperty")
    val commonScope: CoroutineScope by lazy{
        CoroutineScope(Dispatchers.Main + Job())
    }

    @get:JvmName("rxPermissionsProperty")
    val rxPermissions = RxPermissions(this)

    //关闭儿童模式检测 (调用此页面打开儿童模式 不用检测)
    @set:JvmName("skipDetectionChildrenModeProperty")
    var skipDetectionChildrenMode:Boolean = false

    // Subclasses call these accessors by their Java names.
    fun getCommonScope() = commonScope
    fun getRxPermissions() = rxPermissions
    fun setSkipDetectionChildrenMode(skip: Boolean) {
        skipDetectionChildrenMode = skip
    }

    var childrenModeAddUpTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.StatusBarLightMode(this, true)
        savedInstanceState?.let {
            savedInstanceState.remove("android:support:fragments")
            savedInstanceState.remove("android:fragments")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        //儿童模式检测
        if(!skipDetectionChildrenMode && this !is ChildrenModeActivity && this !is ChildrenModePsdActivity){
            if(ChildrenModeUtils.isOpenChildrenMode()){
                if(ChildrenModeUtils.isAbnormalTime()){
                    ChildrenModeDialog.buildDialog(this, 0, View.OnClickListener{
                        finish()
                    }).show()
                }else if(ChildrenModeUtils.isNeedVerifyPsd()){
                    ChildrenModeDialog.buildDialog(this, 1, View.OnClickListener{
                        finish()
                    }).show()
                }else{
                    childrenModeAddUpTime = System.currentTimeMillis()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if(this !is ChildrenModeActivity && this !is ChildrenModePsdActivity){
            if(ChildrenModeUtils.isOpenChildrenMode() && childrenModeAddUpTime != 0L){
                //儿童模式累计使用时长
                val currentTime = System.currentTimeMillis()
                val addUpTime = ChildrenModeUtils.getAddUpTime()
                ChildrenModeUtils.putAddUpTime(currentTime - childrenModeAddUpTime + addUpTime)
            }
            childrenModeAddUpTime = 0L
        }
    }

    /**
     *  不要在子线程中调用同步方法, 或在ui线程调用await()
     */
    suspend fun <T> doRequest(call: Call<T>): T? {
        return try {
            val result = withContext(Dispatchers.IO){
                val resultDeferred = async {
                    call.await()
                }
                resultDeferred.await()
            }
            result
        }catch (e:Exception){
            e.printStackTrace()
            LogUtil.e("Exception", "Exception Caught: " + e.message)
            null
        }
    }

    /**
     * Like doRequest, but a failure is thrown to the caller instead of turning into null.
     */
    suspend fun <T> doRequest2(call: Call<T>): T? = call.await()

    // Some callers write the request as call.doRequest().
    @JvmName("doRequestOnCall")
    suspend fun <T> Call<T>.doRequest(): T? = doRequest(this)

    fun sendBaseEvent(type: String) {
        RxBusHelper.post(BaseEvent.withType(type))
    }

    fun setRightIcon(@DrawableRes resId: Int, listener: View.OnClickListener){
        val imgRight = `$`(R.id.common_top_right) as ImageView
        imgRight?.let {
            it.setImageResource(resId)
            it.setOnClickListener (listener)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        commonScope.coroutineContext.cancel()
    }
}
