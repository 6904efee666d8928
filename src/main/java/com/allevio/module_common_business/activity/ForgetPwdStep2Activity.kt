/*
 * Second step of password reset: it sends an SMS code to the phone from step one as soon as the
 * screen loads, then submits the code and the new password together. Both requests run in
 * commonScope, block on an IO thread and pass the body to ResponseUtil.decryptDataUltra, whose
 * success lambda drives what happens next. A 60-second countdownTimer rewrites the get-code link
 * every second and restores it when it ends; onDestroy cancels it.
 */
package com.allevio.module_common_business.activity

import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonBooleanEntity
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ForgetPwdStep2Activity : BaseKaiheiActivity() {
    var isModify = false
    var phone = ""

    override fun initData() {
        phone = intentDelegate.getStringExtra("phone")
        isModify = intentDelegate.getBooleanExtra("isModify", false)
        // Needs an 11-character phone, which step one checks; 13812345678 is shown as 138****5678.
        val phoneDisplayed = phone.substring(0, 3) + "****" + phone.substring(7, 11)
        findViewById<TextView>(R.id.txt_phone).text = "验证码已发送至" + phoneDisplayed
        // The first code is requested without a tap, as soon as the extras are read.
        sendCode(phone)
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_forgetpwd_step2
    }

    override fun onDestroy() {
        // Stops pending ticks, which would otherwise keep writing to this activity's views after
        // it is destroyed.
        countDownTimer.cancel()
        super.onDestroy()
    }

    override fun initView() {
        if (isModify) {
            setTitleText("修改密码")
        } else {
            setTitleText("忘记密码")
        }

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val veriCode = findViewById<EditText>(R.id.txt_very_code).text.toString()
            val pwd = findViewById<EditText>(R.id.txt_pwd).text.toString()
            val repwd = findViewById<EditText>(R.id.txt_repwd).text.toString()
            // Checks run in this order and stop at the first failure, so each tap shows one
            // message; nothing is sent until both passwords match.
            if (TextUtils.isEmpty(veriCode)) {
                ToastManager.getInstance(this).showToast("验证码不得为空")
            } else if (TextUtils.isEmpty(pwd)) {
                ToastManager.getInstance(this).showToast("密码不得为空")
            } else if (TextUtils.isEmpty(repwd)) {
                ToastManager.getInstance(this).showToast("请重新输入密码")
            } else if (!TextUtils.equals(pwd, repwd)) {
                ToastManager.getInstance(this).showToast("两次密码输入不一致，请重新输入")
            } else {
                commonScope.launch {
                    val call = UserInfoApiService.getInstance().callRequest(
                        RequestUtil("UserFindPassSubmit")
                            .putString("userPhone", phone)
                            .putString("smsCode", veriCode)
                            .putString("userPass", pwd)
                            .buildAuth()
                    )
                    var response: CommonResponse<Any>? = null
                    try {
                        // The blocking execute runs on the IO dispatcher, and the result is
                        // handled back in the launching context.
                        response = withContext(Dispatchers.IO) {
                            call.execute().body()
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                        LogUtil.e("Exception", "Exception Caught: " + e.message)
                        // On a network failure the submit is abandoned after logging, with no
                        // message to the user.
                        return@launch
                    }
                    // A refusal, such as a wrong code, shows the server's message and keeps the screen.
                    ResponseUtil.decryptDataUltra(this@ForgetPwdStep2Activity, response, CommonBooleanEntity::class.java) {
                        ToastManager.getInstance(this@ForgetPwdStep2Activity).showToast("密码修改成功")
                        finish()
                    }
                }
            }
        }

        findViewById<TextView>(R.id.txt_get_code).setOnClickListener {
            sendCode(phone)
        }
        // setOnClickListener makes a view clickable, so this resets it; the link stays inert until
        // the countdown's onFinish enables it.
        findViewById<TextView>(R.id.txt_get_code).isClickable = false
    }

    private fun sendCode(phone: String) {
        commonScope.launch {
            val call = UserInfoApiService.getInstance().callRequest(
                RequestUtil("UserFindPassSendSms")
                    .putString("userPhone", phone)
                    .buildAuth()
            )
            var response: CommonResponse<Any>? = null
            try {
                response = withContext(Dispatchers.IO) {
                    call.execute().body()
                }
            }catch (e:Exception){
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
            }
            // The countdown starts only once the code is sent. A caught exception or a refusal,
            // whose message is shown, makes the link clickable again at once.
            var sent = false
            // sent becomes true only inside the success lambda; response is still null here when
            // the request threw.
            ResponseUtil.decryptDataUltra(this@ForgetPwdStep2Activity, response, CommonBooleanEntity::class.java) { sent = true }
            if (sent) countDownTimer.start() else countDownTimer.onFinish()

        }

    }

    /**
     * Counts down 60 seconds in one-second ticks; sendCode also calls onFinish directly to reset
     * the link without waiting.
     */
    var countDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            val spannableString = SpannableString("获取验证码")
            val colorSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    this@ForgetPwdStep2Activity,
                    R.color.main_blue
                )
            )
            // The span covers the whole label, so all of it is blue.
            spannableString.setSpan(
                colorSpan,
                0, spannableString.length + 0,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.txt_get_code).text = spannableString
            findViewById<TextView>(R.id.txt_get_code).isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // The first tick can arrive with the full 60000 ms left, which gives 60; it is shown
            // as 59, while 59999 ms already gives 59 by integer division.
            var s:String = (millisUntilFinished/1000).toString()
            if(millisUntilFinished/1000 == 60L){
                s = "59"
            }
            val spannableString = SpannableString(s+"秒后可重新获取验证码")

            val colorSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    this@ForgetPwdStep2Activity,
                    R.color.color_smart_red
                )
            )
            // Only the seconds digits turn red: for 59 the span covers the first two characters,
            // and the rest of the text keeps the default color.
            spannableString.setSpan(
                colorSpan,
                0, s.length + 0,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.txt_get_code).text = spannableString
        }
    }
}
