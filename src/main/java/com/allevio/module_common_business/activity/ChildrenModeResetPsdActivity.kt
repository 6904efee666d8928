/*
 * Lets a user appeal a children-mode password reset by requesting an SMS code and then submitting
 * name, ID number, phone and code. The code button sends an SMS request inside commonScope, and
 * its response callback locks the button and starts a 60-second countdown whose finish unlocks it.
 * The submit button runs checkData, which passes only non-empty fields on to commitData. A second
 * request follows, and its callback shows a confirmation dialog that returns RESULT_OK and closes
 * the screen. onDestroy cancels the shared timer.
 */
package com.allevio.module_common_business.activity

import android.app.Activity
import android.os.CountDownTimer
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.uikit.dialog.MultiChoiceDialog
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonBooleanEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.android.synthetic.main.common_activity_children_mode_reset_psd.*
import kotlinx.coroutines.launch

class ChildrenModeResetPsdActivity : BaseKaiheiActivity() {

    override fun getLayoutId(): Int {
        // This flag is set as a side effect each time the layout id is requested, before the id is
        // returned.
        setSkipDetectionChildrenMode(true)
        return R.layout.common_activity_children_mode_reset_psd
    }

    override fun initData() {  }

    override fun initView() {
        setTitleText("申述重置")
        get_code_tv.setOnClickListener {
            val phone = phone_number_et.text.toString().trim()
            if (phone == "") {
                ToastManager.getInstance(this).showToast("请填写手机号")
            } else {
                // Only the leading "1" and the length are checked, so any 11-character input
                // starting with 1 is sent as is.
                if (phone.startsWith("1") && phone.length == 11) {
                    commonScope.launch {
                        val responseType = UserInfoApiService.getInstance().callRequest(RequestUtil("UserFindPassSendSms").putString("userPhone", phone).buildAuth())
                        val response = doRequest(responseType)

                        // The button is locked and the timer started only inside this response
                        // callback, not right after the request is launched.
                        ResponseUtil.decryptDataUltra(this@ChildrenModeResetPsdActivity, response, CommonBooleanEntity::class.java) {
                            get_code_tv.isClickable = false
                            countDownTimer.start()
                        }
                    }
                } else {
                    ToastManager.getInstance(this).showToast("请填写正确的手机号")
                }
            }
        }
        commit_btn.setOnClickListener { checkData() }
    }

    private fun checkData () {
        val name = name_et.text.toString().trim()
        val id = id_card_et.text.toString().trim()
        val phone = phone_number_et.text.toString().trim()
        val code = code_et.text.toString().trim()
        // The branches are checked in order, so only the first empty field gets a toast. The phone
        // format is not checked again at submit.
        when {
            name == "" -> ToastManager.getInstance(this).showToast("请填写姓名")
            id == "" -> ToastManager.getInstance(this).showToast("请填写身份证号")
            phone == "" -> ToastManager.getInstance(this).showToast("请填写手机号")
            code == "" -> ToastManager.getInstance(this).showToast("请填写验证码")
            else -> commitData(name, id, phone, code)
        }
    }

    /**
     * This runs for 60000 ms in total with a tick every 1000 ms. It is created with the activity
     * and reused on each start.
     */
    var countDownTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates the value, so 59999 ms gives 59 and 60000 ms gives 60,
            // which is then shown as 59.
            var last = millisUntilFinished/1000
            var lastString = last.toString()
            // the first tick may still report a full minute
            if(last == 60L) {
                lastString = "59"
            }
            get_code_tv.text = "${lastString}秒"
        }

        override fun onFinish() {
            get_code_tv.text = "重新获取"
            // Making the button clickable again lets the user request another code once the
            // countdown ends.
            get_code_tv.isClickable = true
        }
    }

    override fun onDestroy() {
        // The timer is cancelled before super.onDestroy so that no later tick writes to the views.
        countDownTimer.cancel()
        super.onDestroy()
    }

    private fun commitData(name: String, id: String, phone: String, code: String) {
        commonScope.launch {
            val responseType = UserInfoApiService.getInstance().callRequest(RequestUtil("AdolescentModePasswordForget")
                    .putString("name", name)
                    .putString("idCardNo", id)
                    .putString("mobile", phone)
                    .putString("code", code)
                    .buildAuth())
            val response = doRequest(responseType)

            ResponseUtil.decryptDataUltra(this@ChildrenModeResetPsdActivity, response, CommonBooleanEntity::class.java) {
                val mDialog = MultiChoiceDialog(this@ChildrenModeResetPsdActivity)
                mDialog.setLayoutId(R.layout.common_pwd_tips_dialog)
                mDialog.setTitle("申诉已提交，请等待客服处理结果。")
                mDialog.setOnEnsureListener("确认", object : MultiChoiceDialog.OnEnsureListener {
                    override fun onEnsure() {
                        hideKeyboard()
                        // RESULT_OK tells the caller that the appeal was submitted before this
                        // screen finishes.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
                // The transparent window background lets the dialog's custom layout define its
                // visible shape.
                mDialog.window.setBackgroundDrawableResource(android.R.color.transparent)
                mDialog.show()
            }
        }
    }

}
