/*
 * Walks the companion application from the 我的 tab through the fake server. Each user code starts
 * at a different step. 10001 starts at the agreement page, 30010 at the profile, 30011 at identity
 * and 30013 at the finish page. Assertions read both the screens and the stored user record. A
 * status of 0, 10 or 11 that stays unchanged shows that a rejected step saved nothing. After each
 * test, Mine.close finishes every screen and restores the default time zone.
 */
package com.allevio.module_common_business.auth

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.FirstAuthActivity
import com.allevio.module_common_business.activity.KaiHeiActivity
import com.allevio.module_common_business.widget.DividerRelativeLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Apply to become a companion, step by step from 我的 申请入驻. */
@RunWith(RobolectricTestRunner::class)
class ApplyTest : AppTest() {

    @After
    fun zone() = Mine.close()

    /**
     * The result is nullable, and every caller asserts a record with !!.
     */
    private fun user(code: String) = AppHost.server.store.find("users", "userCode", code)

    @Test
    fun applyThroughProfileAndIdentityToTheSkillStep() {
        val mine = Mine.open("10001")
        // A user who is not yet a companion sees 申请入驻. A companion sees 我的服务, as ServiceTest
        // checks.
        assertEquals("申请入驻", mine.view!!.findViewById<TextView>(R.id.txt_server).text.toString())
        Mine.click(mine, R.id.ll_apply)
        AppHost.runUntil(FirstAuthActivity::class.java).findViewById<Button>(R.id.btn_confirm).performClick()

        val fill = AppHost.runUntil(AuthFillInfoActivity::class.java)
        // The nickname field starts filled with the stored name, which the test then replaces.
        assertEquals("小明", fill.findViewById<DividerRelativeLayout>(R.id.dl_nick_name).rightText_2)
        fill.findViewById<DividerRelativeLayout>(R.id.dl_nick_name).setRightText("明明")
        // The girl option is expected to be stored as userGender "0".
        fill.findViewById<RadioButton>(R.id.rb_girl).isChecked = true
        fill.findViewById<EditText>(R.id.et_memo).setText("上分找我")
        fill.findViewById<Button>(R.id.btn_confirm).performClick()

        val identity = AppHost.runUntil(AuthIdentyActivity::class.java)
        identity.findViewById<EditText>(R.id.name_et).setText("王小明")
        identity.findViewById<EditText>(R.id.id_card_et).setText("11010119900307123X")
        identity.findViewById<Button>(R.id.btn_confirm).performClick()

        AppHost.runUntil(AuthGameActivity::class.java)
        val stored = user("10001")!!
        // playerStatus 12 marks a user who is at the game step. It is read as an Int and the other
        // fields as Strings, so one list compares the mixed types.
        assertEquals(listOf(12, "明明", "0", "上分找我", "王小明"),
            listOf("playerStatus", "userName", "userGender", "userMemo", "realName").map {
                if (it == "playerStatus") stored[it].asInt else stored[it].asString })
    }

    @Test
    fun theAgreementMustBeTicked() {
        val mine = Mine.open("10001")
        Mine.click(mine, R.id.ll_apply)
        val first = AppHost.runUntil(FirstAuthActivity::class.java)
        // The click flips the checkbox. With 请勾选协议 expected, it ends up unticked.
        first.findViewById<CheckBox>(R.id.cb_agreement).performClick()
        first.findViewById<Button>(R.id.btn_confirm).performClick()
        AppHost.run(500)
        assertEquals("请勾选协议", AppHost.lastToast())
        // The app stays on the agreement page and the stored status stays 0.
        assertEquals(first, AppHost.current)
        assertEquals(0, user("10001")!!["playerStatus"].asInt)

        val agreement = first.findViewById<TextView>(R.id.txt_agreement)
        (agreement.text as Spanned).getSpans(0, agreement.length(), ClickableSpan::class.java).single().onClick(agreement)
        val page = AppHost.runUntil(KaiHeiActivity::class.java)
        // The page receives its address through the "linkUrl" extra.
        assertEquals("https://app.example/agreement/hostAgreement.html", page.intent.getStringExtra("linkUrl"))
    }

    @Test
    fun theProfileStepNeedsANickname() {
        Mine.click(Mine.open("30010"), R.id.ll_apply)
        val fill = AppHost.runUntil(AuthFillInfoActivity::class.java)
        fill.findViewById<Button>(R.id.btn_confirm).performClick()
        AppHost.run(300)
        assertEquals("请输入昵称", AppHost.lastToast())
        // Status 10 is unchanged, so the empty nickname saved nothing.
        assertEquals(10, user("30010")!!["playerStatus"].asInt)
    }

    @Test
    fun theIdentityStepChecksNameAndIdNumber() {
        Mine.click(Mine.open("30011"), R.id.ll_apply)
        val identity = AppHost.runUntil(AuthIdentyActivity::class.java)
        val confirm = identity.findViewById<Button>(R.id.btn_confirm)
        // The name is checked before the ID number, so the two empty-field toasts come one after
        // the other. They are read at once with no wait.
        confirm.performClick()
        assertEquals("请填写姓名", AppHost.lastToast())
        identity.findViewById<EditText>(R.id.name_et).setText("大白")
        confirm.performClick()
        assertEquals("请填写身份证号", AppHost.lastToast())
        identity.findViewById<EditText>(R.id.id_card_et).setText("12345")
        confirm.performClick()
        // The format error is waited for, unlike the two toasts above.
        AppHost.waitFor("answer") { AppHost.lastToast() == "身份证号格式不正确" }
        assertEquals(identity, AppHost.current)
        // The user stays on the identity page with status 11.
        assertEquals(11, user("30011")!!["playerStatus"].asInt)
    }

    @Test
    fun aSubmittedApplicationOpensTheFinishPage() {
        Mine.click(Mine.open("30013"), R.id.ll_apply)
        val finish = AppHost.runUntil(AuthFinishActivity::class.java)
        finish.findViewById<Button>(R.id.btn_confirm).performClick()
        // Confirming on the finish page closes it.
        assertEquals(true, finish.isFinishing)
    }
}
