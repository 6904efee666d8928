/*
 * Runs the SMS-code step of phone login. initData masks the phone number and asks for a code, and
 * the countdown timer then locks the resend link for 60 seconds. Once the code entry is complete,
 * verifyCode submits it and stores the returned key, token, code and password flag, then either
 * closes the screen or offers to set a password. The countingDown flag lets the timer and the
 * verify path agree on when the resend link may become clickable again. A later
 * COMMON_BIND_PWD_SUCCESS event closes the screen using the userInfo kept from the verify
 * response.
 */
package com.allevio.module_common_business.activity

import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.jkb.vcedittext.VerificationAction
import com.jkb.vcedittext.VerificationCodeEditText
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.CommonBooleanEntity
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoEntity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.KaiHeiDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginVerifyCodeActivity : BaseKaiheiActivity() {
    var phone: String? = null
    var inviteCode: String? = null
    /**
     * Set only by a successful verify response and read by onEvent after the password is bound;
     * while it is still null, onEvent treats the gender as missing.
     */
    var userInfo: UserInfoEntity? = null

    override fun initData() {
        phone = intentDelegate.getStringExtra("phone")
        inviteCode = intentDelegate.getStringExtra("inviteCode")
        phone?.let {
            // Keeps the first three and the last four digits, so 13812345678 shows as 138****5678.
            // This assumes at least 11 characters, and anything after the eleventh is dropped.
            val showPhone = it.substring(0, 3) + "****" + it.substring(7, 11)
            findViewById<TextView>(R.id.tips2).text = "验证码已发送至$showPhone"
            sendCode(it)
        }
    }

    override fun getLayoutId(): Int = R.layout.common_activity_login_verify

    /**
     * True from the moment a send starts until onFinish runs. The verify path reads it to decide
     * whether it may unlock the resend link itself.
     */
    private var countingDown = false

    override fun onDestroy() {
        // Stops further ticks, so the timer does not write to the views of a finished screen.
        countDownTimer.cancel()
        super.onDestroy()
    }

    var countDownTimer: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        // sendCode also calls this directly when sending fails. It therefore serves as the reset
        // that ends the lock and shows the resend link in blue.
        override fun onFinish() {
            countingDown = false
            val s1 = "重新获取验证码"
            val ss1 = SpannableString(s1)
            ss1.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@LoginVerifyCodeActivity, R.color.main_blue)),
                0,
                s1.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.txt_op_vericode).text = ss1
            findViewById<TextView>(R.id.txt_op_vericode).isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) {
            val second = millisUntilFinished / 1000
            var s = second.toString()
            // The first tick can arrive with the full 60000 ms left, which gives 60. Clamping it
            // makes the label start at 59 and never show 60.
            if (second == 60L) {
                s = "59"
            }

            val s1 = "${s}秒后可重新获取验证码"
            val ss1 = SpannableString(s1)
            // Only the digits are coloured red: for "45秒后…" the span covers indices 0 and 1.
            ss1.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@LoginVerifyCodeActivity, R.color.color_smart_red)),
                0,
                s.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.txt_op_vericode).text = ss1
        }

    }

    private fun sendCode(phone: String) {
        // Locked before the request goes out, so repeated taps cannot send several codes while the
        // first one is still pending.
        findViewById<TextView>(R.id.txt_op_vericode).isClickable = false
        countingDown = true
        commonScope.launch {
            val request = RequestUtil("UserVerifyLoginSendSms")
                .putString("userPhone", phone)
                .buildAuth()
            val call = UserInfoApiService.getInstance().callRequest(request)

            var result: CommonResponse<*>?
            try {
                result = withContext((Dispatchers.IO)) {
                    doRequest(call)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The null result is still passed to decryptDataUltra below, so a thrown error and
                // a rejected request take the same route.
                result = null
                LogUtil.e("Exception", "Exception Caught: " + e.message)
            }
            // The countdown starts only once the code is sent. A caught exception or a refusal,
            // whose message is shown, offers the resend link again at once.
            var sent = false
            ResponseUtil.decryptDataUltra(this@LoginVerifyCodeActivity, result, CommonBooleanEntity::class.java) { sent = true }
            if (sent) countDownTimer.start() else countDownTimer.onFinish()
        }
    }

    /**
     * 校验验证码准确性
     */
    private fun verifyCode(smsCode: String, phone: String) {
        commonScope.launch {
            val request = RequestUtil("UserVerifyLoginSubmit")
                .putString("userPhone", phone)
                .putString("smsCode", smsCode)
                .putString("inviteCode", inviteCode ?: "")
                .buildAuth()
            val call = UserInfoApiService.getInstance().callRequest(request)

            var result: CommonResponse<*>?
            try {
                result = withContext((Dispatchers.IO)) {
                    doRequest(call)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                result = null
                LogUtil.e("Exception", "Exception Caught: " + e.message)
            }

            //解析加密数据
            ResponseUtil.decryptDataUltra(this@LoginVerifyCodeActivity, result, UserInfoEntity::class.java) {
                com.dratavia.basiclib.utils.LogUtil.d("DATA", "RealData received, userCode is :${it.userCode}")
                userInfo = it
                //存储用户信息（token,userKey,userCode,  userPass）
                it.userKey?.let { key ->
                    UserInfoHelper.putString(UserInfoHelper.USER_KEY, key)
                }
                it.userToken?.let { token ->
                    UserInfoHelper.putString(UserInfoHelper.USER_TOKEN, token)
                }
                it.userCode?.let { code ->
                    UserInfoHelper.putString(UserInfoHelper.USER_CODE, code)
                }
                UserInfoHelper.putInteger(UserInfoHelper.USER_PASS, it.userPass)
                // Reuses the saved user object if there is one and changes only its userCode; if
                // none exists, a fresh UserEntity is saved.
                var userVo = UserInfoManager().readUserVo()
                if (userVo == null) {
                    userVo = UserEntity()
                }
                userVo.userCode = it.userCode
                UserInfoManager().saveUserVo(userVo)
                //userPass ==1   已创建过密码  直接登录
                if (it.userPass == 1) {
                    finish()
                    ToastManager.getInstance(this@LoginVerifyCodeActivity)
                        .showToast("登录成功")
                    hideKeyboard()
                    if (it.userGender.isNullOrEmpty()) {
                        NavRouter.getInstance().toActivity(this@LoginVerifyCodeActivity, ChooseGenderActivity::class.java)
                            .setUp()
                    }

                } else {
                    //未创建过密码   去设置密码
                    KaiHeiDialog.Builder(this@LoginVerifyCodeActivity)
                        .setLayoutId(R.layout.common_pwd_tips_dialog)
                        .setTitle("为了保障您的账户安全 建议您设置密码")
                        .setOnEnsureListener("立即设置", object : KaiHeiDialog.OnEnsureListener {
                            override fun onEnsure() {
                                NavRouter.getInstance()
                                    .toUri(this@LoginVerifyCodeActivity, "/common/user/bindPwd")
                            }
                        }).show()
                }
                hideKeyboard()
                // Posted in both branches, so listeners learn about the login whether or not a
                // password still has to be set.
                RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_LOGIN))
            }
            // This runs after every verify attempt, successful or not. While the countdown is
            // still running, the link stays locked and onFinish unlocks it.
            if (!countingDown) {
                findViewById<TextView>(R.id.txt_op_vericode).isClickable = true
            }
        }

    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if (baseEvent.type == EventConfig.COMMON_BIND_PWD_SUCCESS) {
            finish()
            // Uses the userInfo stored by verifyCode, because the event itself carries no user
            // data.
            if (userInfo?.userGender.isNullOrEmpty()) {
                NavRouter.getInstance().toActivity(this, ChooseGenderActivity::class.java)
                    .setUp()
            }
        }
    }

    override fun initView() {
        setTitleText("登录")
        // Closes this screen before opening password login, so the two login screens are not
        // stacked.
        setRightText("密码登录", View.OnClickListener {
            finish()
            NavRouter.getInstance().toActivity(this@LoginVerifyCodeActivity, LoginPwdActivity::class.java).setUp()
        })
        findViewById<VerificationCodeEditText>(R.id.edit_vl)
            .setOnVerificationCodeChangedListener(object :
                VerificationAction.OnVerificationCodeChangedListener {
                override fun onVerCodeChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun onInputCompleted(verifyCode: CharSequence) {
                    //输入完成回调，提交验证码校验
                    com.dratavia.basiclib.utils.LogUtil.d("code", "the verify code length is ${verifyCode.length}")
                    // Resend is blocked while the entered code is being checked. It is turned back
                    // on after the check, or by onFinish of the countdown if that is still running.
                    findViewById<TextView>(R.id.txt_op_vericode).isClickable = false

                    phone?.let {
                        verifyCode(verifyCode.toString(), it)
                    }

                }
            })

        // Each tap starts a new send, and sendCode immediately makes the link unclickable again.
        findViewById<TextView>(R.id.txt_op_vericode).setOnClickListener {
            phone?.let {
                sendCode(it)
            }
        }
    }

}
