package com.allevio.kaihei

import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.allevio.module_common_business.activity.BindPwdActivity
import com.allevio.module_common_business.activity.BindThirdLoginActivity
import com.allevio.module_common_business.activity.ChooseGenderActivity
import com.allevio.module_common_business.activity.ForgetPwdStep1Activity
import com.allevio.module_common_business.activity.ForgetPwdStep2Activity
import com.allevio.module_common_business.activity.LoginActivity
import com.allevio.module_common_business.activity.LoginVerifyCodeActivity
import com.allevio.module_common_business.activity.SettingActivity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.widget.DividerRelativeLayout
import com.allevio.module_common_business.widget.KaiHeiDialog
import com.tencent.imsdk.TIMManager
import com.umeng.message.PushAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Password login, SMS login, WeChat login, nickname and gender, forgotten password. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    private val store get() = AppHost.server.store

    /**
     * The seeded record for a phone; edits to it are what later requests see, as the tests below
     * rely on.
     */
    private fun user(phone: String) = store.find("users", "userPhone", phone)

    /** 我的 -> login -> 快捷登录 -> phone -> the code the server sent. */
    private fun smsLogin(phone: String, code: (String) -> String = { it }): LoginVerifyCodeActivity {
        // The top-right button of the password login opens the quick SMS login.
        openLogin().tap(R.id.tv_common_top_right)
        val quick = AppHost.runUntil(LoginActivity::class.java)
        quick.type(R.id.txt_phone, phone)
        quick.tap(R.id.btn_verify)
        val verify = AppHost.runUntil(LoginVerifyCodeActivity::class.java)
        // code maps the code the server sent to the one typed; by default it is typed unchanged.
        verify.type(R.id.edit_vl, code(smsCode(phone)))
        return verify
    }

    @Test
    fun passwordLoginStoresTheLogin() {
        val login = openLogin()
        login.type(R.id.txt_phone, "13800000001")
        login.type(R.id.txt_pwd, "123456")
        // The eye shows the typed password.
        login.tap(R.id.btn_visible)
        // The eye button swaps the field to a transformation that shows the characters.
        assertTrue(login.findViewById<TextView>(R.id.txt_pwd).transformationMethod is HideReturnsTransformationMethod)
        login.tap(R.id.btn_confirm)
        // A successful login closes the login screen.
        AppHost.waitFor("login") { login.isFinishing }
        assertEquals("10001", UserInfoHelper.getUserId())
        assertEquals("10001", store.session(UserInfoHelper.getString(UserInfoHelper.USER_TOKEN)).userCode)
        // USER_PASS is 1 because 10001 has a password.
        assertEquals(1, UserInfoHelper.getInteger(UserInfoHelper.USER_PASS))
        assertEquals("10001", UserInfoManager().readUserVo()!!.userCode)
    }

    @Test
    fun passwordLoginNeedsPhonePasswordAndTheRightPassword() {
        val login = openLogin()
        // Checks run in order, phone before password, each with an immediate toast.
        login.tap(R.id.btn_confirm)
        assertEquals("请输入手机号", AppHost.lastToast())
        login.type(R.id.txt_phone, "13800000001")
        login.tap(R.id.btn_confirm)
        assertEquals("请输入密码", AppHost.lastToast())
        login.type(R.id.txt_pwd, "654321")
        login.tap(R.id.btn_confirm)
        AppHost.waitFor("answer") { AppHost.lastToast() == "手机号或密码错误" }
        assertFalse(UserInfoHelper.isLogin())
        assertFalse(login.isFinishing)
    }

    @Test
    fun smsLoginRegistersANewPhoneThenSetsAPassword() {
        // The phone matches no seeded user, so SMS login registers a new one.
        val verify = smsLogin("13900000009")
        AppHost.waitFor("login") { UserInfoHelper.isLogin() }
        val registered = user("13900000009")
        assertEquals(registered.get("userCode").asString, UserInfoHelper.getUserId())
        // Ensure in the KaiHeiDialog accepts setting a password.
        tapDialog<KaiHeiDialog>(R.id.btn_ensure)
        val bind = AppHost.runUntil(BindPwdActivity::class.java)
        bind.type(R.id.txt_pwd, "abc123")
        bind.type(R.id.txt_repwd, "abc123")
        bind.tap(R.id.btn_confirm)
        AppHost.runUntil(ChooseGenderActivity::class.java)
        // Both the code and the password screens are closed once the gender screen opens.
        assertTrue(verify.isFinishing && bind.isFinishing)
        assertEquals("abc123", registered.get("userPass").asString)
    }

    @Test
    fun smsLoginChecksAgreementCodeAndPasswords() {
        openLogin().tap(R.id.tv_common_top_right)
        val quick = AppHost.runUntil(LoginActivity::class.java)
        val send = quick.findViewById<View>(R.id.btn_verify)
        // The send button stays disabled until a phone is typed.
        assertFalse(send.isClickable)
        quick.type(R.id.txt_phone, "13800000002")
        assertTrue(send.isClickable)
        // Unchecking the agreement disables sending again and dims the button to 0.4 alpha.
        quick.findViewById<CheckBox>(R.id.cb_agreement).isChecked = false
        assertFalse(send.isClickable)
        assertEquals(0.4f, send.alpha)
        quick.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        send.performClick()
        val verify = AppHost.runUntil(LoginVerifyCodeActivity::class.java)
        val code = smsCode("13800000002")
        // A code that surely differs from the one sent: if the sent code is 0000, 1111 is typed.
        verify.type(R.id.edit_vl, if (code == "0000") "1111" else "0000")
        AppHost.waitFor("answer") { AppHost.lastToast() == "验证码错误" }
        assertFalse(UserInfoHelper.isLogin())
        // A password-less account: the app offers to set one.
        user("13800000002").addProperty("userPass", "")
        verify.type(R.id.edit_vl, code)
        AppHost.waitFor("login") { UserInfoHelper.isLogin() }
        tapDialog<KaiHeiDialog>(R.id.btn_ensure)
        val bind = AppHost.runUntil(BindPwdActivity::class.java)
        // Checks run in order: empty password, empty repeat, then a mismatch such as abc123
        // against abc124.
        bind.tap(R.id.btn_confirm)
        assertEquals("密码不得为空", AppHost.lastToast())
        bind.type(R.id.txt_pwd, "abc123")
        bind.tap(R.id.btn_confirm)
        assertEquals("请重新输入密码", AppHost.lastToast())
        bind.type(R.id.txt_repwd, "abc124")
        bind.tap(R.id.btn_confirm)
        assertEquals("两次密码输入不一致，请重新输入", AppHost.lastToast())
        // Skipping closes only the password screen; the code screen stays and the password stays
        // empty.
        bind.tap(R.id.tv_common_top_right)
        AppHost.run()
        assertTrue(bind.isFinishing)
        assertFalse(verify.isFinishing)
        assertEquals("", user("13800000002").get("userPass").asString)
    }

    @Test
    fun firstLoginAsksForNicknameAndGender() {
        // An emptied gender makes this login count as the first one.
        user("13800000001").addProperty("userGender", "")
        val verify = smsLogin("13800000001")
        val choose = AppHost.runUntil(ChooseGenderActivity::class.java)
        assertTrue(verify.isFinishing)
        choose.tap(R.id.btn_confirm)
        assertEquals("请输入昵称", AppHost.lastToast())
        // The nickname field is the right-hand text of a custom row, set directly.
        choose.findViewById<DividerRelativeLayout>(R.id.dl_nick_name).rightText.setText("阿紫")
        choose.tap(R.id.ll_girl)
        choose.tap(R.id.btn_confirm)
        AppHost.waitFor("saved") { choose.isFinishing }
        assertEquals("阿紫", user("13800000001").get("userName").asString)
        // Choosing ll_girl stores gender "0".
        assertEquals("0", user("13800000001").get("userGender").asString)
    }

    @Test
    fun wechatSignInBindsAPhone() {
        AppHost.installWeChat("wx-openid-1")
        // No account carries this openid, so the app asks for a phone to bind.
        openLogin().tap(R.id.img_wechat)
        val bind = AppHost.runUntil(BindThirdLoginActivity::class.java)
        bind.type(R.id.txt_mobile, "13900000009")
        bind.tap(R.id.txt_get_code)
        bind.type(R.id.txt_very_code, smsCode("13900000009"))
        bind.tap(R.id.btn_confirm)
        AppHost.waitFor("login") { UserInfoHelper.isLogin() }
        val code = user("13900000009").get("userCode").asString
        assertEquals(code, UserInfoHelper.getUserId())
        // The openid is saved on the new account.
        assertEquals("wx-openid-1", user("13900000009").get("wxOpenId").asString)
        // A new account: chat and push sign in as it, as after any other login.
        AppHost.waitFor("IM login") { TIMManager.getInstance().loginUser == code }
        assertEquals(setOf(code), PushAgent.getInstance(RuntimeEnvironment.getApplication()).getAliases("android"))
    }

    @Test
    fun wechatSignInNeedsWeChatAndLogsABoundAccountInAtOnce() {
        val login = openLogin()
        // Without WeChat installed, the tap only shows a toast.
        login.tap(R.id.img_wechat)
        assertEquals("您还未安装微信客户端", AppHost.lastToast())
        // The openid is bound to 10001 before WeChat is installed, so the next tap signs straight
        // in.
        user("13800000001").addProperty("wxOpenId", "wx-openid-1")
        AppHost.installWeChat("wx-openid-1")
        login.tap(R.id.img_wechat)
        AppHost.waitFor("login") { UserInfoHelper.isLogin() }
        assertEquals("10001", UserInfoHelper.getUserId())
        // No bind screen was ever launched.
        assertTrue(AppHost.activities.none { it is BindThirdLoginActivity })
    }

    @Test
    fun phoneBindingChecksPhoneAndCode() {
        AppHost.installWeChat("wx-openid-1")
        openLogin().tap(R.id.img_wechat)
        val bind = AppHost.runUntil(BindThirdLoginActivity::class.java)
        bind.tap(R.id.txt_get_code)
        // Checks: empty phone, then seven digits, both refused on the device at once.
        assertEquals("手机号码不得为空", AppHost.lastToast())
        bind.type(R.id.txt_mobile, "1380000")
        bind.tap(R.id.txt_get_code)
        assertEquals("请输入正确的手机号", AppHost.lastToast())
        // Eleven digits not starting with 1 pass the device check but the server refuses them, and
        // the button keeps its text, so no countdown began.
        bind.type(R.id.txt_mobile, "23800000002")
        bind.tap(R.id.txt_get_code)
        AppHost.waitFor("refusal") { AppHost.lastToast() == "手机号格式不正确" }
        assertEquals("获取验证码", bind.findViewById<TextView>(R.id.txt_get_code).text.toString())
        bind.type(R.id.txt_mobile, "13800000002")
        bind.tap(R.id.btn_confirm)
        assertEquals("验证码不得为空", AppHost.lastToast())
        // A five-digit code reaches the server, which answers 验证码错误.
        bind.type(R.id.txt_very_code, "12345")
        bind.tap(R.id.btn_confirm)
        AppHost.waitFor("answer") { AppHost.lastToast() == "验证码错误" }
        assertFalse(UserInfoHelper.isLogin())
    }

    @Test
    fun forgottenPasswordIsResetWithAnSmsCode() {
        openLogin().tap(R.id.txt_forget)
        val step1 = AppHost.runUntil(ForgetPwdStep1Activity::class.java)
        step1.type(R.id.txt_phone, "13800000001")
        step1.tap(R.id.btn_confirm)
        val step2 = AppHost.runUntil(ForgetPwdStep2Activity::class.java)
        step2.type(R.id.txt_very_code, smsCode("13800000001"))
        step2.type(R.id.txt_pwd, "newpass")
        step2.type(R.id.txt_repwd, "newpass")
        step2.tap(R.id.btn_confirm)
        AppHost.waitFor("done") { step2.isFinishing }
        assertEquals("密码修改成功", AppHost.lastToast())
        assertEquals("newpass", user("13800000001").get("userPass").asString)
    }

    @Test
    fun changingThePasswordChecksEveryFieldAndTheCode() {
        AppHost.login("10001")
        // Tab index 3, then settings, then the modify row.
        startAtTab(3).tap(R.id.ll_setting)
        AppHost.runUntil(SettingActivity::class.java).tap(R.id.rl_modify)
        val step1 = AppHost.runUntil(ForgetPwdStep1Activity::class.java)
        // The same step-one screen as for a forgotten password, titled 修改密码.
        assertEquals("修改密码", step1.findViewById<TextView>(R.id.common_top_title).text.toString())
        step1.tap(R.id.btn_confirm)
        assertEquals("手机号码不得为空", AppHost.lastToast())
        // Twelve digits are refused on the device.
        step1.type(R.id.txt_phone, "138000000011")
        step1.tap(R.id.btn_confirm)
        assertEquals("请输入正确的手机号", AppHost.lastToast())
        step1.type(R.id.txt_phone, "13800000001")
        step1.tap(R.id.btn_confirm)
        val step2 = AppHost.runUntil(ForgetPwdStep2Activity::class.java)
        val code = smsCode("13800000001")
        // Each string's length is how many of code, password, repeat get filled: "12" fills x0 and
        // x1 and leaves the repeat empty; "123" fills x0, x1, x2, so the two passwords differ.
        val checks = listOf("" to "验证码不得为空", "1" to "密码不得为空", "12" to "请重新输入密码", "123" to "两次密码输入不一致，请重新输入")
        for ((filled, toast) in checks) {
            // Field i gets "x" plus its index while i is below the count, otherwise it is emptied.
            listOf(R.id.txt_very_code, R.id.txt_pwd, R.id.txt_repwd).forEachIndexed { i, id -> step2.type(id, if (i < filled.length) "x$i" else "") }
            step2.tap(R.id.btn_confirm)
            assertEquals(toast, AppHost.lastToast())
        }
        // A wrong code: the server keeps the password, and the screen says so and stays.
        step2.type(R.id.txt_very_code, if (code == "0000") "1111" else "0000")
        step2.type(R.id.txt_pwd, "newpass")
        step2.type(R.id.txt_repwd, "newpass")
        step2.tap(R.id.btn_confirm)
        AppHost.waitFor("refusal") { AppHost.lastToast() == "验证码错误" }
        assertFalse(step2.isFinishing)
        // The seeded password 123456 is unchanged.
        assertEquals("123456", user("13800000001").get("userPass").asString)
    }
}
