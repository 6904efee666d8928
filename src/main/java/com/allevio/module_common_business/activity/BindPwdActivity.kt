/*
 * Lets the user set an initial password, or skip with the title-bar action, which only finishes
 * the screen. Confirm checks the two fields and toasts the first failure; valid input starts a
 * coroutine in commonScope that sends a UserInitPass request on the IO dispatcher. If the request
 * does not throw, the screen toasts, posts COMMON_BIND_PWD_SUCCESS on the RxBus and finishes. If
 * it throws, the error is logged and the screen stays open.
 */
package com.allevio.module_common_business.activity

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.alibaba.android.arouter.facade.annotation.Route
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.utils.RequestUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/common/user/bindPwd")
class BindPwdActivity : BaseKaiheiActivity() {

    /**
     * Starts false to match a masked field, and each eye tap flips it, so it stays in step with
     * the field only while nothing else changes the transformation.
     */
    var isPwdVisible: Boolean = false

    override fun getLayoutId() =
        R.layout.common_activity_pwd_bind

    override fun initView() {
        setTitleText("登录")
        setRightText("跳过", View.OnClickListener { finish() })
        initPwdVisible()
        findViewById<Button>(R.id.btn_confirm).setOnClickListener { submitInitPass() }
    }

    private fun submitInitPass() {
        val pwd = findViewById<EditText>(R.id.txt_pwd).text.toString()
        val repwd = findViewById<EditText>(R.id.txt_repwd).text.toString()
        // The first failing check wins: pwd "abc" with repwd "" shows the re-enter toast, and
        // "abc" against "abd" reaches the mismatch branch.
        when {
            pwd.isEmpty() -> ToastManager.getInstance(this).showToast("密码不得为空")
            repwd.isEmpty() -> ToastManager.getInstance(this).showToast("请重新输入密码")
            !TextUtils.equals(pwd, repwd) -> ToastManager.getInstance(this).showToast("两次密码输入不一致，请重新输入")
            else -> {
                commonScope.launch {
                    // The Call is built on the main thread, and only execute runs on IO.
                    val call = UserInfoApiService.getInstance().callRequest(
                        RequestUtil("UserInitPass").putString("initPass", pwd).buildAuth()
                    )
                    try {
                        // Run the blocking request off the main thread
                        withContext(Dispatchers.IO) { call.execute().body() }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtil.e("Exception", "Exception Caught: ${e.message}")
                        // Returning here skips the success toast and completeBind, so the user
                        // stays on this screen and can retry.
                        return@launch
                    }
                    ToastManager.getInstance(this@BindPwdActivity).showToast("密码设置成功")
                    completeBind()
                }
            }
        }
    }

    private fun initPwdVisible() {
        findViewById<ImageView>(R.id.btn_visible).setOnClickListener {
            isPwdVisible = !isPwdVisible
            findViewById<EditText>(R.id.txt_pwd).let {
                if (isPwdVisible) {
                    // Shows the typed characters. Only txt_pwd is switched; txt_repwd keeps its
                    // own masking.
                    it.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    it.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
        }
    }

    override fun initData() {
    }

    private fun completeBind() {
        // Posts before finish, so subscribers hear of the new password even though this screen
        // then closes.
        RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_BIND_PWD_SUCCESS))
        finish()
    }
}
