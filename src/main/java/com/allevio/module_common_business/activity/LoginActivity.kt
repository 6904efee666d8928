package com.allevio.module_common_business.activity

import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.facebook.stetho.common.LogUtil as StethoLogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.CommonConfig
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoEntity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : BaseKaiheiActivity() {

    override fun initData() {
        enableLogin()
    }

    override fun initView() {

        setTitleText("登录")
        setRightText("密码登录", View.OnClickListener {
            finish()
            NavRouter.getInstance().toActivity(this, LoginPwdActivity::class.java).setUp()
        })

        findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        findViewById<CheckBox>(R.id.cb_agreement).setOnCheckedChangeListener { buttonView, isChecked -> enableLogin() }
        findViewById<ImageView>(R.id.img_wechat).setOnClickListener {
            AppUtil.loginWithWechatNative(this)
        }
        findViewById<EditText>(R.id.txt_phone).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                enableLogin()
            }
        })
        findViewById<Button>(R.id.btn_verify).setOnClickListener {
            if (!AppUtil.isFastClick()) {
                NavRouter.getInstance().toActivity(this, LoginVerifyCodeActivity::class.java)
                    .putString("phone", findViewById<EditText>(R.id.txt_phone).text.toString())
                    .putString("inviteCode",findViewById<EditText>(R.id.txt_invite_code).text.toString()).setUp()
            }
        }

        initSpan()

    }


    private fun initSpan() {
        val string = "您已阅读并同意《用户协议》和《隐私政策》"
        // 设置一个带有SpannableString对象的TextView
        val spanableInfo = SpannableString(string)
        //设置可点击文字
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                NavRouter.getInstance()
                    .toUri(this@LoginActivity, "https://app.example/agreement/userArgeement.html")

            }

        }
        spanableInfo.setSpan(clickableSpan1, 7, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spanableInfo.setSpan(UnderlineSpan(), 7,13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        //设置可点击文字
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                NavRouter.getInstance()
                    .toUri(this@LoginActivity, "https://app.example/agreement/userRule.html")
            }
        }
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_main_font))
        spanableInfo.setSpan(clickableSpan2, 14, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spanableInfo.setSpan(UnderlineSpan(), 14,20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spanableInfo.setSpan(colorSpan, 0, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        val txtAgreement = `$`(R.id.txt_agreement) as TextView
        txtAgreement.text = spanableInfo
        txtAgreement.setMovementMethod(LinkMovementMethod.getInstance())
    }

    protected override fun getLayoutId(): Int {
        return R.layout.common_activity_login
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if (EventConfig.COMMON_LOGIN == baseEvent.type) {
            finish()
        } else if (EventConfig.COMMON_WECHAT_AUTH_SUCCESS == baseEvent.type) {
            thirdPartLogin()
        }
    }

    private fun enableLogin() {
        val phone = findViewById<EditText>(R.id.txt_phone).text.toString().trim()
        val isCheck = findViewById<CheckBox>(R.id.cb_agreement).isChecked

        if (TextUtils.isEmpty(phone) || !isCheck) {
            findViewById<Button>(R.id.btn_verify).isClickable = false
            findViewById<Button>(R.id.btn_verify).alpha = 0.4f
        } else {
            findViewById<Button>(R.id.btn_verify).isClickable = true
            findViewById<Button>(R.id.btn_verify).alpha = 1f
        }

    }

    private fun thirdPartLogin() {
        getCommonScope().launch {
            val call =
                NetworkManager.getInstance().create(UserInfoApiService::class.java)
                    .callRequest(
                        RequestUtil("UserAuthWx")
                            .putString("code", CommonConfig.WECHAT_AUTH_CODE)
                            .putString("type", "1")
                            .buildAuth()
                    )

            var response = try {
                withContext(Dispatchers.IO) { call.execute().body() }
            } catch (e: Exception) {
                e.printStackTrace()
                StethoLogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(
                this@LoginActivity,
                response,
                UserInfoEntity::class.java
            ) { response: UserInfoEntity ->

                LogUtil.d("DATA", "RealData is :$response")

                if (response.userCode == null) {
                    NavRouter.getInstance()
                        .toActivity(
                            this@LoginActivity,
                            BindThirdLoginActivity::class.java
                        )
                        .putString(BindThirdLoginActivity.ACCESS_TOKEN, response.accessToken)
                        .putString("userGender",response.userGender)
                        .putString(BindThirdLoginActivity.OPEN_ID, response.openId).setUp()
                    finish()
                } else {
                    response.userKey?.let { it1 ->
                        UserInfoHelper.putString(
                            UserInfoHelper.USER_KEY,
                            it1
                        )
                    }
                    response.userToken?.let { it1 ->
                        UserInfoHelper.putString(
                            UserInfoHelper.USER_TOKEN,
                            it1
                        )
                    }
                    response.userCode?.let { it1 ->
                        UserInfoHelper.putString(
                            UserInfoHelper.USER_CODE,
                            it1
                        )
                    }

                    var tempUserVo: UserEntity? = UserInfoManager().readUserVo()
                    if (tempUserVo == null) {
                        tempUserVo = UserEntity()
                    }
                    tempUserVo.userCode = response.userCode
                    UserInfoManager().saveUserVo(tempUserVo)
                    UserInfoHelper.putInteger(
                        UserInfoHelper.USER_PASS,
                        response.userPass
                    )

                    finish()
                    ToastManager.getInstance(this@LoginActivity).showToast("登录成功")
                    RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_LOGIN))

                    if (response.userGender.isNullOrEmpty()){
                        NavRouter.getInstance().toActivity(this@LoginActivity,ChooseGenderActivity::class.java).setUp()
                    }

                }


            }


        }


    }


}
