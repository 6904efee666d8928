/*
 * Shows whether children mode is on and lets the user switch it. initView draws the screen in the
 * off state and wires two links. initData, which also runs on every onRestart, asks the server for
 * the status inside a coroutine and decrypts the reply. It then stores the flag in
 * ChildrenModeUtils and redraws the screen through setStatus. The switch button reads that stored
 * flag to tell the password screen which direction to go.
 */
package com.allevio.module_common_business.activity

import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View

import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.ChildrenModeEntity
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.utils.ChildrenModeUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.coroutines.launch

/**
 * 青少年模式
 */
class ChildrenModeActivity : BaseKaiheiActivity() {
    /**
     * Fetches the status again on return from another screen, such as the password activity, so a
     * change made there shows up here.
     */
    override fun onRestart() {
        super.onRestart()
        initData()
    }

    override fun initData() {
        commonScope.launch {
            val request = RequestUtil("UserAdolescentModeStatus").buildAuth()
            val call = UserInfoApiService.getInstance().callRequest(request)
            var response: CommonResponse<Any>? = null
            try {
                // If the call throws, response stays null and is still passed to ResponseUtil;
                // what happens then depends on that helper.
                response = doRequest(call)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
            }
            ResponseUtil.decryptDataUltra(this@ChildrenModeActivity, response, ChildrenModeEntity::class.java) {
                // Only modeStatus 1 counts as on; 0 or any other value counts as off.
                ChildrenModeUtils.setChildrenModeStatus(it.modeStatus == 1)
                setStatus(it.modeStatus == 1)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_children_mode
    }

    override fun initView() {
        setTitleText(getString(R.string.children_mode_title))
        // Shows the off state until the reply from initData arrives.
        setStatus(false)

        findViewById<AppCompatTextView>(R.id.mode_switch).setOnClickListener {
            // MODE_TYPE is 1 when the stored flag says the mode is on and 0 otherwise.
            NavRouter.getInstance().toActivity(this, ChildrenModePsdActivity::class.java).putInt("MODE_TYPE", if(ChildrenModeUtils.isOpenChildrenMode()) {1} else {0})
                    .setUp()
        }

        findViewById<AppCompatTextView>(R.id.mode_statement).setOnClickListener {
            NavRouter.getInstance().toUri(
                this, "https://room.app.example/agreement/teenager.html"
            )
        }
    }

    /**
     * true shows the open logo and black status text, hides the hint and labels the button to
     * close; false does the reverse, with grey text and the hint shown.
     */
    fun setStatus(status: Boolean){
        findViewById<AppCompatImageView>(R.id.logo).setImageResource(if (status) R.mipmap.children_mode_logo_open else R.mipmap.children_mode_logo_close)
        findViewById<AppCompatTextView>(R.id.mode_status).setText(if (status) R.string.children_mode_status_open else R.string.children_mode_status_close)
        findViewById<AppCompatTextView>(R.id.mode_status).setTextColor(if (status) ContextCompat.getColor(this, android.R.color.black) else ContextCompat.getColor(this, android.R.color.darker_gray))
        findViewById<AppCompatTextView>(R.id.mode_hint).visibility = if(status) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(R.id.mode_switch).setText(if (status) R.string.children_mode_close else R.string.children_mode_open)
    }
}
