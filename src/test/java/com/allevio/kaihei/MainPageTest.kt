/*
 * Drives the app under Robolectric through AppHost from launch to MainHomepageActivity, and checks
 * the consent dialog on first start and after a version change, the four bottom tabs, and a tapped
 * push notification. Each test launches the app, then advances queued work with AppHost.run or
 * runUntil before asserting, because dialogs, fragment switches and new activities only appear
 * once that work has run.
 */
package com.allevio.kaihei

import android.webkit.WebView
import android.widget.RadioGroup
import com.allevio.module_common_business.activity.KaiHeiActivity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.widget.KaiMultiChoiceDialog
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Privacy dialog, main tabs, push messages. */
@RunWith(RobolectricTestRunner::class)
class MainPageTest : AppTest() {

    @Test
    fun privacyDialogOnFirstStartIsNotShownAgainOnceAgreed() {
        AppHost.launchApp()
        AppHost.runUntil(MainHomepageActivity::class.java)
        // The consent dialog is expected by the time the main page is reached, so the newest
        // dialog Robolectric recorded must be a showing KaiMultiChoiceDialog.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is KaiMultiChoiceDialog && dialog.isShowing)
        assertEquals("file:///android_asset/privacy.html", dialog.findViewById<WebView>(R.id.webContent).url)
        // Agreeing clears the first-open flag, which the second launch below reads.
        tapDialog<KaiMultiChoiceDialog>(R.id.btn_ensure)
        assertFalse(UserInfoHelper.isFirstOpen())
        // After a relaunch and five seconds of run time no newer dialog may exist, so the latest
        // one is still the same instance.
        AppHost.launchApp()
        AppHost.run(5_000)
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun newVersionAsksAgainAndDecliningClosesTheApp() {
        // First start counts as done and the stored version is one the build is expected not to
        // match, so the version is the only reason to ask.
        UserInfoHelper.putBoolean(UserInfoHelper.IS_FIRST_OPEN, false)
        UserInfoHelper.putString(UserInfoHelper.CURRENT_VERSION, "1.2.7")
        AppHost.launchApp()
        val main = AppHost.runUntil(MainHomepageActivity::class.java)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        tapDialog<KaiMultiChoiceDialog>(R.id.btn_cancel)
        assertTrue(main.isFinishing)
        // Not agreed to: the next start asks again.
        assertEquals("1.2.7", UserInfoHelper.getString(UserInfoHelper.CURRENT_VERSION))
    }

    @Test
    fun eachTabShowsItsFragment() {
        val main = startAtTab(0)
        val tabs = main.findViewById<RadioGroup>(R.id.rg_main)
        assertEquals(listOf("首页", "大神", "消息", "我的"), AppHost.texts(tabs))
        // Each tab index pairs with a text that only its fragment shows: clicking child 2, for
        // example, must leave only fragments[2] visible and 系统消息 inside main_frame.
        listOf("大神榜", "快速下单", "系统消息", "点击登录").forEachIndexed { i, text ->
            tabs.getChildAt(i).performClick()
            AppHost.run()
            assertEquals(listOf(i), main.fragments.indices.filter { main.fragments[it].isVisible })
            assertTrue(text in AppHost.texts(main.findViewById(R.id.main_frame)))
        }
    }

    @Test
    fun tappedPushWithUrlOpensIt() {
        val main = startAtTab(0)
        val push = PushAgent.getInstance(RuntimeEnvironment.getApplication())
        // A push click whose extra holds a url must open KaiHeiActivity showing that url, with up
        // to five seconds allowed.
        push.clickNotification(UMessage(JSONObject("""{"body":{"title":"活动"},"extra":{"url":"https://app.example/agreement/userRule.html"}}""")))
        val page = AppHost.runUntil(KaiHeiActivity::class.java, 5_000)
        assertEquals("https://app.example/agreement/userRule.html", page.findViewById<WebView>(R.id.wb_ruxin).url)
        assertFalse(main.isFinishing)
    }
}
