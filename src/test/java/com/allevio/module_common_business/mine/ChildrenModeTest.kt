/*
 * Robolectric tests that drive the children mode screens against the in-process server that
 * AppHost holds, then check the screen text, the toasts and the user records in the server store.
 * Most tests log in a seeded user, reach the mode screen through openChildrenMode, and type a
 * four-digit code with enter. The password screen, kept as psd, is watched through isFinishing to
 * see when a step has been accepted. The time-limit tests move the local clock with atHour by
 * changing the default TimeZone. restoreZone puts back the zone that was captured when the
 * instance was created.
 */
package com.allevio.module_common_business.mine

import android.app.Activity
import android.widget.EditText
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.kaihei.openLogin
import com.allevio.kaihei.smsCode
import com.allevio.kaihei.tap
import com.allevio.kaihei.type
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.ChildrenModeActivity
import com.allevio.module_common_business.activity.ChildrenModePsdActivity
import com.allevio.module_common_business.activity.ChildrenModeResetPsdActivity
import com.allevio.module_common_business.activity.ForbiddenListActivity
import com.allevio.module_common_business.activity.KaiHeiActivity
import com.allevio.module_common_business.utils.ChildrenModeUtils
import com.allevio.module_common_business.widget.ChildrenModeDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.SimpleTimeZone
import java.util.TimeZone

/** Children mode on and off and its password appeal, its time limits. */
@RunWith(RobolectricTestRunner::class)
class ChildrenModeTest : AppTest() {
    /**
     * Captured when the instance is built, which is before any atHour call in the same test,
     * because JUnit builds one instance for each test method.
     */
    private val zone = TimeZone.getDefault()

    /**
     * Runs after every test, so a zone shifted by atHour does not carry over into later tests in
     * the same JVM.
     */
    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun settingAPasswordTwiceTurnsTheModeOn() {
        // User 10001 starts with the mode off, as the status openChildrenMode waits for shows.
        AppHost.login("10001")
        openChildrenMode("青少年模式未开启")
        MineTab.tap(R.id.mode_switch)
        val psd = AppHost.runUntil(ChildrenModePsdActivity::class.java)
        enter("2468")
        // The first entry saves nothing; the screen only moves on to asking for the code a second
        // time.
        assertEquals("请再次输入密码", MineTab.text(R.id.prompt_txt))
        enter("2468")
        AppHost.waitFor("saved") { psd.isFinishing }
        val user = AppHost.server.store.find("users", "userCode", "10001")
        // Both fields are checked in one assertion: status 1 and the code stored as the number
        // 2468.
        assertEquals(listOf(1, 2468), listOf(user["modeStatus"].asInt, user["adolescentPassword"].asInt))
        assertTrue(ChildrenModeUtils.isOpenChildrenMode())
    }

    @Test
    fun loginOffersTheModeAndLearnsItIsOn() {
        val login = openLogin()
        login.type(R.id.txt_phone, "13800000002")
        login.type(R.id.txt_pwd, "123456")
        login.tap(R.id.btn_confirm)
        // This login account is served with the mode on, so the app learns the status and offers
        // the mode in a dialog.
        AppHost.waitFor("status") { ChildrenModeUtils.isOpenChildrenMode() }
        MineTab.clickText(MineTab.dialog(), "进入青少年模式")
        AppHost.runUntil(ChildrenModeActivity::class.java)
        AppHost.waitFor("shown") { MineTab.text(R.id.mode_status) == "青少年模式已开启" }
    }

    @Test
    fun differentRepeatStartsTheSettingOver() {
        AppHost.login("10001")
        openChildrenMode("青少年模式未开启")
        MineTab.tap(R.id.mode_switch)
        AppHost.runUntil(ChildrenModePsdActivity::class.java)
        enter("2468")
        enter("1357")
        // A second code that differs is refused and sends the screen back to the first prompt, and
        // the server status stays 0.
        assertEquals("两次密码输入不一致，请重新输入", AppHost.lastToast())
        assertEquals("请输入密码", MineTab.text(R.id.prompt_txt))
        assertEquals(0, AppHost.server.store.find("users", "userCode", "10001")["modeStatus"].asInt)
    }

    @Test
    fun closingTakesTheRightPassword() {
        AppHost.login("10002")
        // User 10002 starts with the mode on, and its closing code is 1234.
        openChildrenMode("青少年模式已开启")
        MineTab.tap(R.id.mode_statement)
        // The statement row opens the app's browser on the teenager agreement; finishing it
        // returns to the mode screen.
        assertEquals("https://room.app.example/agreement/teenager.html", AppHost.runUntil(KaiHeiActivity::class.java).linkUrl)
        AppHost.current!!.finish()
        MineTab.tap(R.id.mode_switch)
        val psd = AppHost.runUntil(ChildrenModePsdActivity::class.java)
        enter("0000")
        // waitFor is needed because the refusal comes back from the server, not from a local
        // check.
        AppHost.waitFor("refused") { AppHost.lastToast() == "密码错误，请重新输入" }
        enter("1234")
        AppHost.waitFor("closed") { psd.isFinishing }
        assertEquals(0, AppHost.server.store.find("users", "userCode", "10002")["modeStatus"].asInt)
    }

    @Test
    fun appealFormIsCheckedThenSent() {
        AppHost.login("10002")
        openChildrenMode("青少年模式已开启")
        MineTab.tap(R.id.mode_switch)
        val psd = AppHost.runUntil(ChildrenModePsdActivity::class.java)
        // The forgotten-password link opens the appeal form on top of the password screen, which
        // stays open for the answer at the end.
        MineTab.tap(R.id.forget_psd_txt)
        val appeal = AppHost.runUntil(ChildrenModeResetPsdActivity::class.java)
        // Sets the text directly and lets no queued work run.
        fun fill(id: Int, text: String) = appeal.findViewById<EditText>(id).setText(text)
        MineTab.tap(R.id.get_code_tv)
        assertEquals("请填写手机号", AppHost.lastToast())
        fill(R.id.phone_number_et, "2380000000")
        MineTab.tap(R.id.get_code_tv)
        // A ten-digit number is refused as a phone number before any code is requested.
        assertEquals("请填写正确的手机号", AppHost.lastToast())
        // Cleared, so that the commit loop below still meets the empty-phone message in its turn.
        fill(R.id.phone_number_et, "")
        // The order matters: each commit tap reports the first empty field and only then is that
        // field filled, so the loop proves that name, ID card, phone and code are checked in this
        // order.
        val checks = listOf(R.id.name_et to "小红", R.id.id_card_et to "330100200001010000", R.id.phone_number_et to "13800000002", R.id.code_et to "000000")
        for ((id, text) in checks) {
            MineTab.tap(R.id.commit_btn)
            assertEquals(mapOf(R.id.name_et to "请填写姓名", R.id.id_card_et to "请填写身份证号", R.id.phone_number_et to "请填写手机号",
                R.id.code_et to "请填写验证码")[id], AppHost.lastToast())
            fill(id, text)
        }
        MineTab.tap(R.id.get_code_tv)
        // A countdown label ending in 秒 shows that the code request went through.
        AppHost.waitFor("code sent") { MineTab.text(R.id.get_code_tv).endsWith("秒") }
        // The code field still holds "000000" from the loop, which the server refuses.
        MineTab.tap(R.id.commit_btn)
        AppHost.waitFor("wrong code") { AppHost.lastToast() == "验证码错误" }
        // smsCode reads the code that the server sent to that phone.
        fill(R.id.code_et, smsCode("13800000002"))
        MineTab.tap(R.id.commit_btn)
        AppHost.waitFor("sent") { AppHost.texts(MineTab.dialog()).contains("申诉已提交，请等待客服处理结果。") }
        MineTab.clickText(MineTab.dialog(), "确认")
        assertTrue(appeal.isFinishing)
        // The form ends with RESULT_OK, which MineTab.answer below hands to the password screen.
        assertEquals(Activity.RESULT_OK, shadowOf(appeal).resultCode)
        assertEquals("pending", AppHost.server.store.all("adolescentAppeals").single().asJsonObject["status"].asString)
        // The appeal's answer closes the password screen too.
        MineTab.answer(psd, null)
        assertTrue(psd.isFinishing)
    }

    @Test
    fun atNightAGuardedScreenOnlyOffersToCloseTheMode() {
        // 23:00 local time.
        atHour(23)
        AppHost.login("10002")
        openChildrenMode("青少年模式已开启")
        // Leaves the mode screen so that the 我的 tab row can be tapped.
        AppHost.current!!.finish()
        MineTab.tap(R.id.rl_forbidden)
        val list = AppHost.runUntil(ForbiddenListActivity::class.java)
        val texts = AppHost.texts(MineTab.dialog())
        assertTrue(texts.toString(), texts.containsAll(listOf("关闭青少年模式", "我知道了")))
        MineTab.clickText(MineTab.dialog(), "我知道了")
        // Choosing 我知道了 also closes the guarded screen itself.
        assertTrue(list.isFinishing)
    }

    @Test
    fun pastFiftyMinutesTodayTheGuardianPasswordIsAsked() {
        // Noon, outside the night window, so only the time used counts.
        atHour(12)
        AppHost.login("10002")
        openChildrenMode("青少年模式已开启")
        AppHost.current!!.finish()
        // Exactly 50 minutes were used earlier today: still allowed.
        ChildrenModeUtils.putAddUpTime(ChildrenModeUtils.getAddUpTime() + 3_000_000)
        MineTab.tap(R.id.rl_forbidden)
        val list = AppHost.runUntil(ForbiddenListActivity::class.java)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it is ChildrenModeDialog })
        // A moment more on the screen, then the app goes to the background and comes back.
        Thread.sleep(5)
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(list)
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(list)
        assertTrue(AppHost.texts(MineTab.dialog()).contains("输入监护密码"))
        MineTab.clickText(MineTab.dialog(), "输入监护密码")
        val psd = AppHost.runUntil(ChildrenModePsdActivity::class.java)
        enter("0000")
        AppHost.waitFor("refused") { AppHost.lastToast() == "密码错误，请重新输入" }
        enter("1234")
        AppHost.waitFor("unlocked") { psd.isFinishing }
        // The right guardian code resets today's counted time to zero.
        assertEquals(0L, ChildrenModeUtils.getAddUpTime())
    }

    /** 我的 -> 设置 -> 青少年模式, once the served status shows. */
    private fun openChildrenMode(status: String) {
        MineTab.tapRow(R.id.ll_setting)
        MineTab.tap(R.id.children_mode)
        AppHost.runUntil(ChildrenModeActivity::class.java)
        // The status label is filled from the server, so the test waits for the expected text.
        AppHost.waitFor(status) { MineTab.text(R.id.mode_status) == status }
    }

    private fun enter(code: String) {
        AppHost.current!!.findViewById<EditText>(R.id.vc_et).setText(code)
        // Gives the screen 200 ms to react to the full code.
        AppHost.run(200)
    }

    /** Puts the device's local hour (the real clock, as the app reads it) at hour, by choosing its time zone. */
    private fun atHour(hour: Int) {
        val utcHour = LocalTime.now(ZoneOffset.UTC).hour
        // Worked example: for hour 23 with a UTC hour of 5, the shift is (23 - 5 + 24) % 24 = 18.
        val shift = (hour - utcHour + 24) % 24
        // Shifts above 12 are turned negative, so 18 becomes an offset of -6 h (-21,600,000 ms)
        // and 5 UTC reads as 23 locally; the offset always falls between -11 and +12 hours.
        TimeZone.setDefault(SimpleTimeZone((if (shift > 12) shift - 24 else shift) * 3_600_000, "test"))
    }
}
