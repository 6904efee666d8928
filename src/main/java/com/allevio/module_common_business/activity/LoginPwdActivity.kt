/*
 * Drives a password login screen and a WeChat login path that both end with the same stored
 * credentials. Tapping confirm runs login, which checks the two fields, sends a "UserLogin"
 * request on the IO dispatcher and passes the body to ResponseUtil.decryptDataUltra. The success
 * callback stores the key, token and code, updates the saved user record, closes the screen and
 * posts COMMON_LOGIN. A COMMON_WECHAT_AUTH_SUCCESS event starts thirdPartLogin, which sends the
 * auth code that CommonConfig holds at that moment. It either opens the bind screen or stores
 * credentials the same way.
 */
package com.allevio.module_common_business.activity

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.facebook.stetho.common.LogUtil as StethoLogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.keepSelection
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.CommonConfig
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoEntity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.android.synthetic.main.common_activity_pwd_login.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call

/**
 * Registers the screen under this path, so other modules can open it by path without referencing
 * the class.
 */
@Route(path = "/common/user/login")
class LoginPwdActivity : BaseKaiheiActivity() {

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_pwd_login
    }

    override fun initView() {
        setTitleText("登录")
        // Closes this screen before opening LoginActivity, so the two login screens are not
        // stacked.
        setRightText("快捷登录",View.OnClickListener {
            finish()
            NavRouter.getInstance().toActivity(this,LoginActivity::class.java).setUp()
        })
        initPwdVisible()
        txt_forget.setOnClickListener {
            NavRouter.getInstance().toActivity(this,ForgetPwdStep1Activity::class.java).setUp()
        }
        btn_confirm.setOnClickListener { login() }
        // The WeChat result comes back later as an event, handled in onEvent rather than here.
        img_wechat.setOnClickListener { AppUtil.loginWithWechatNative(this) }
    }

    /**
     * Starts false and is flipped before it is tested, so the first tap takes the first branch.
     * Each branch sets its own icon.
     */
    var isPwdVisible = false

    private fun initPwdVisible() {
        // Captured once, before any click, so hiding the password can restore whatever icon the
        // layout first set.
        val hiddenIcon = btn_visible.drawable
        btn_visible.setOnClickListener {
            isPwdVisible = !isPwdVisible
            if (isPwdVisible) {
                txt_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                btn_visible.setImageResource(R.drawable.icon_visible)
            } else {
                txt_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance())
                btn_visible.setImageDrawable(hiddenIcon)
            }
            // Swapping the transformation method can move the caret, so keepSelection runs after
            // every toggle.
            txt_pwd.keepSelection()
        }
    }

    /**
     * COMMON_LOGIN also arrives from this screen's own post after a login, and from any other
     * screen that posts it. Either way it just finishes this screen.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if (EventConfig.COMMON_LOGIN == baseEvent.type) {
            finish()
        } else if (EventConfig.COMMON_WECHAT_AUTH_SUCCESS == baseEvent.type) {
            thirdPartLogin()
        }
    }

    /**
     * Only truly empty fields are rejected; a phone of one space passes and is sent. On rejection
     * a toast is shown and no request is made.
     */
    private fun login() {
        val userPhone = txt_phone.text.toString()
        val userPass = txt_pwd.text.toString()
        if (TextUtils.isEmpty(userPhone)) {
            ToastManager.getInstance(this).showToast("请输入手机号")
            return
        }
        if (TextUtils.isEmpty(userPass)) {
            ToastManager.getInstance(this).showToast("请输入密码")
            return
        }
        commonScope.launch {
            val call: Call<CommonResponse<Any>> = UserInfoApiService.getInstance()
                .callRequest(
                    RequestUtil("UserLogin")
                        .putString("userPhone", userPhone)
                        .putString("userPass", userPass)
                        .buildAuth()
                )
            // Any exception from the blocking call becomes a null result, which is still passed to
            // decryptDataUltra below.
            val result = try {
                withContext(Dispatchers.IO) {
                    call.execute().body()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                StethoLogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(
                this@LoginPwdActivity,
                result,
                UserInfoEntity::class.java
            ) {
                LogUtil.d("DATA", "RealData is :" + it)
                // Each value is written only when present, so a missing field leaves the
                // previously stored value in place.
                it?.userKey?.let { userKey ->
                    UserInfoHelper.putString(UserInfoHelper.USER_KEY, userKey)
                }
                it?.userToken?.let { userToken ->
                    UserInfoHelper.putString(UserInfoHelper.USER_TOKEN, userToken)
                }
                it?.userCode?.let { userCode ->
                    UserInfoHelper.putString(UserInfoHelper.USER_CODE, userCode)
                }
                // Starts from the saved user record, or a new one when none exists, and replaces
                // only userCode, so other saved fields are kept.
                val tempUserVo = UserInfoManager().readUserVo() ?: UserEntity()
                tempUserVo.userCode = it?.userCode
                UserInfoManager().saveUserVo(tempUserVo)
                UserInfoHelper.putInteger(UserInfoHelper.USER_PASS, it.userPass);

                // The screen finishes before COMMON_LOGIN is posted, so the event reaches onEvent
                // after the screen has already finished.
                ToastManager.getInstance(this@LoginPwdActivity).showToast("登录成功")
                finish()
                RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_LOGIN))
            }
        }

    }

    /**
     * Sends the auth code with type "1" and uses the same IO-and-catch pattern as login.
     */
    private fun thirdPartLogin() {
        commonScope.launch {
            val call: Call<CommonResponse<Any>> =
                NetworkManager.getInstance().create(
                    UserInfoApiService::class.java
                ).callRequest(
                    RequestUtil("UserAuthWx")
                        .putString("code", CommonConfig.WECHAT_AUTH_CODE)
                        .putString("type", "1")
                        .buildAuth()
                )
            val result = try {
                withContext(Dispatchers.IO) {
                    call.execute().body()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                StethoLogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(
                this@LoginPwdActivity,
                result,
                UserInfoEntity::class.java
            ) {
                LogUtil.d("DATA", "RealData is :" + it)
                // No userCode means the WeChat account has no linked user. The access token and
                // open id are forwarded to the bind screen, and nothing is stored here.
                if (it?.userCode == null) {
                    NavRouter.getInstance().toActivity(
                        this@LoginPwdActivity,
                        BindThirdLoginActivity::class.java
                    )
                        .putString(BindThirdLoginActivity.ACCESS_TOKEN, it?.accessToken)
                        .putString(BindThirdLoginActivity.OPEN_ID, it?.openId)
                        .setUp()
                    finish()
                } else {
                    it?.userKey?.let { userKey ->
                        UserInfoHelper.putString(UserInfoHelper.USER_KEY, userKey)
                    }
                    it?.userToken?.let { userToken ->
                        UserInfoHelper.putString(UserInfoHelper.USER_TOKEN, userToken)
                    }
                    it?.userCode?.let { userCode ->
                        UserInfoHelper.putString(UserInfoHelper.USER_CODE, userCode)
                    }
                    // Same storage as in login, except the pass value is written before the user
                    // record instead of after it.
                    UserInfoHelper.putInteger(UserInfoHelper.USER_PASS, it.userPass);
                    val tempUserVo:UserEntity = UserInfoManager().readUserVo() ?: UserEntity()
                    tempUserVo.userCode = it?.userCode
                    UserInfoManager().saveUserVo(tempUserVo)
                    // Finishes, shows the toast and posts COMMON_LOGIN first; the gender screen
                    // may still be opened afterwards from this activity's context.
                    finish()
                    ToastManager.getInstance(this@LoginPwdActivity).showToast("登录成功")
                    RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_LOGIN))
                    // A null or empty gender both open the gender screen. For example, "" takes
                    // this branch just as a missing value does.
                    if (it?.userGender.isNullOrEmpty()) {
                        NavRouter.getInstance().toActivity(
                            this@LoginPwdActivity,
                            ChooseGenderActivity::class.java
                        ).setUp()
                    }
                }
            }
        }
    }

}
