/*
 * Lets a user link a third-party login, whose access token and open id arrive as intent extras, to
 * a phone number checked by SMS code. The "get code" link sends a code request and starts a
 * 60-second countdown on its own label. The confirm button sends the bind request. Both requests
 * are built with RequestUtil and run on the IO dispatcher inside getCommonScope, and
 * ResponseUtil.decryptDataUltra parses each reply. On a successful bind, the returned credentials
 * are stored, the gender screen may open, a COMMON_LOGIN event is posted and the activity
 * finishes.
 */
package com.allevio.module_common_business.activity

import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.CommonBooleanEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoEntity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BindThirdLoginActivity : BaseKaiheiActivity() {
    /**
     * Intent extra keys read in initData. A caller must put both strings under these keys, or
     * binding cannot proceed.
     */
    companion object {
        val ACCESS_TOKEN = "access_token"
        val OPEN_ID = "open_id"
    }

    /**
     * Stays null when its extra is missing. bindWeChat then returns without a message.
     */
    var accessToken: String? = null
    var openId: String? = null

    override fun initData() {
        accessToken = intentDelegate.getStringExtra(ACCESS_TOKEN)
        openId = intentDelegate.getStringExtra(OPEN_ID)
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_bind_thirdlogin
    }

    /**
     * The number must be all digits and exactly 11 characters long, so a 10-digit "1380013800" is
     * rejected. The link is made unclickable before the request so repeated taps cannot send
     * twice. Only countdownTimer.onFinish makes it clickable again.
     */
    override fun initView() {
        findViewById<TextView>(R.id.txt_get_code).setOnClickListener {
           val phone = findViewById<EditText>(R.id.txt_mobile).text.toString()
            if (TextUtils.isEmpty(phone))
                ToastManager.getInstance(this).showToast("手机号码不得为空")
            else {
                if (TextUtils.isDigitsOnly(phone) && phone.length == 11) {
                    findViewById<TextView>(R.id.txt_get_code).isClickable = false
                    sendCode(phone)
                } else
                    ToastManager.getInstance(this).showToast("请输入正确的手机号")
            }
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            bindWeChat()
        }
        this.setTitleText("绑定手机号")
    }

    /**
     * Asks the server to text a code to the phone. A thrown exception is logged and becomes a null
     * response, which still goes to decryptDataUltra.
     */
    private fun sendCode(phone: String) {
        getCommonScope().launch {
            val call = UserInfoApiService.getInstance().callRequest(RequestUtil("UserVerifyLoginSendSms")
                .putString("userPhone", phone).buildAuth());
            var result = try { withContext(Dispatchers.IO) { doRequest(call) } } catch (e: Exception) { e.run { printStackTrace();LogUtil.e("Exception", "Exception Caught: ${e.message}");null } }
            var response = if (result == null) null else result
            // The countdown starts only once the code is sent. A caught exception or a refusal,
            // whose message is shown, makes the link clickable again at once.
            var sent = false
            ResponseUtil.decryptDataUltra(this@BindThirdLoginActivity, response, CommonBooleanEntity::class.java) { sent = true }
            if (sent) countDownTimer.start() else countDownTimer.onFinish()
        }
    }

    /**
     * Checks run in order: phone, then code, then the stored token and open id. Only the first
     * failing check reports anything.
     */
    private fun bindWeChat() {
        val phone = this.findViewById<EditText>(R.id.txt_mobile).text.toString()
        val veriCode = this.findViewById<EditText>(R.id.txt_very_code).text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastManager.getInstance(this).showToast("手机号码不得为空")
        } else if (TextUtils.isEmpty(veriCode)) {
            ToastManager.getInstance(this).showToast("验证码不得为空")
        } else if (accessToken == null || openId == null) {
            return
        } else {
            getCommonScope().launch {
                val call = UserInfoApiService.getInstance().callRequest(RequestUtil("UserBindWx")
                    .putString("userPhone",phone)
                    .putString("smsCode",veriCode)
                    .putString("accessToken", accessToken!!)
                    .putString("openId", openId!!)
                    .putString("type", "1")
                    .buildAuth());
                var result = try { withContext(Dispatchers.IO) { doRequest(call) } } catch (e: Exception) { e.run { printStackTrace();LogUtil.e("Exception", "Exception Caught: ${e.message}");null } }
                var response = if (result == null) null else result
                // The block receives the parsed UserInfoEntity. Each of key, token and code is
                // stored only when non-null, so a missing field keeps the previously stored value.
                ResponseUtil.decryptDataUltra(this@BindThirdLoginActivity, response, UserInfoEntity::class.java) { response ->
                    response.userKey?.let { UserInfoHelper.putString(UserInfoHelper.USER_KEY, it) }
                    response.userToken?.let { UserInfoHelper.putString(UserInfoHelper.USER_TOKEN, it) }
                    response.userCode?.let { UserInfoHelper.putString(UserInfoHelper.USER_CODE, it) }
                    // Uses the saved user object, or a new UserEntity if none is saved. Only
                    // userCode is overwritten, and it is copied even when null, unlike the helper
                    // keys above.
                    val userVo = UserInfoManager().readUserVo() ?: UserEntity()
                    userVo.userCode = response.userCode
                    UserInfoManager().saveUserVo(userVo)
                    // An empty or missing gender opens ChooseGenderActivity before this screen
                    // finishes.
                    if (response.userGender.isNullOrEmpty()) {
                        NavRouter.getInstance().toActivity(this@BindThirdLoginActivity,ChooseGenderActivity::class.java).setUp()
                    }
                    UserInfoHelper.putInteger(UserInfoHelper.USER_PASS, response.userPass)
                    finish()
                    ToastManager.getInstance(this@BindThirdLoginActivity).showToast("绑定成功")
                    // Tells subscribers to the common login event that a login has completed.
                    RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_LOGIN))
                }
            }
        }
    }

    override fun onDestroy() {
        // Stops the countdown so no tick updates this activity's views after it is destroyed.
        countDownTimer.cancel()
        super.onDestroy()
    }

    /**
     * Counts down 60 000 ms in 1 000 ms ticks. sendCode starts it, and onFinish is also called
     * directly to reset the link.
     */
    var countDownTimer: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            val spannableString = SpannableString("获取验证码")
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(this@BindThirdLoginActivity,R.color.main_blue))
            // The whole label is coloured main blue.
            spannableString.setSpan(colorSpan, 0, spannableString.length , Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            this@BindThirdLoginActivity.findViewById<TextView>(R.id.txt_get_code).text = spannableString
            this@BindThirdLoginActivity.findViewById<TextView>(R.id.txt_get_code).isClickable = true
        }
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59 990 ms shows as 59. A tick reporting exactly 60
            // 000 ms would read 60, and that value is capped at 59.
            val seconds: Long = (millisUntilFinished / 1000)
            var secondStr = seconds.toString()
            if (seconds == 60L) {
                secondStr = "59"
            }
            val spannableString = SpannableString(secondStr + "秒后可重新获取验证码")
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(this@BindThirdLoginActivity,R.color.color_smart_red))
            // Only the seconds digits are coloured red. For "59" the span covers the first two
            // characters.
            spannableString.setSpan(colorSpan, 0, secondStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            this@BindThirdLoginActivity.findViewById<TextView>(R.id.txt_get_code).text = spannableString
        }

    }

}
