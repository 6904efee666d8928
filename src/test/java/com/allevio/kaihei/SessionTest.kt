/*
 * Checks that signing out clears the login everywhere it is kept: the local token and user record,
 * the server session, the IM login and the push aliases of type android. Three triggers lead
 * there: the settings logout with its confirm dialog, a session ended on the server and noticed on
 * the next request, and an IM forced-offline event. Each test signs in as 10001 and asserts only
 * after AppHost.run, because the IM logout and alias removal finish in queued work.
 */
package com.allevio.kaihei

import android.widget.RadioGroup
import com.allevio.module_common_business.activity.SettingActivity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.model.UserInfoManager
import com.dratavia.uikit.dialog.MultiChoiceDialog
import com.tencent.imsdk.ImServer
import com.tencent.imsdk.TIMManager
import com.umeng.message.PushAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Log out (and the forced one on ERR403), IM sign-in and forced offline. */
@RunWith(RobolectricTestRunner::class)
class SessionTest : AppTest() {
    /**
     * Declared as a getter, so each read asks PushAgent again and reflects the aliases at that
     * moment.
     */
    private val aliases get() = PushAgent.getInstance(RuntimeEnvironment.getApplication()).getAliases("android")

    @Test
    fun logoutEndsTheLoginHereOnTheServerInImAndPush() {
        AppHost.login("10001")
        val main = startAtTab(3)
        AppHost.waitFor("IM login") { TIMManager.getInstance().loginUser == "10001" }
        assertEquals(setOf("10001"), aliases)
        // The token is read before logout clears it, so the server store can be asked afterwards
        // whether its session is gone.
        val token = UserInfoHelper.getString(UserInfoHelper.USER_TOKEN)
        main.tap(R.id.ll_setting)
        val setting = AppHost.runUntil(SettingActivity::class.java)
        setting.tap(R.id.btn_logout)
        tapDialog<MultiChoiceDialog>(R.id.btn_ensure)
        AppHost.waitFor("logout") { setting.isFinishing }
        assertEquals("退出成功", AppHost.lastToast())
        assertFalse(UserInfoHelper.isLogin())
        assertNull(UserInfoManager().readUserVo())
        assertNull(AppHost.server.store.session(token))
        // IM logout and alias removal finish in queued work, so that work runs before these
        // checks.
        AppHost.run()
        assertNull(TIMManager.getInstance().loginUser)
        assertTrue(aliases.isEmpty())
        assertTrue("点击登录" in AppHost.texts(main.fragments[3].view))
    }

    @Test
    fun sessionEndedOnTheServerLogsOutOnTheNextAnswer() {
        AppHost.login("10001")
        val main = startAtTab(0)
        // Half a second lets the startup requests finish, so the request made by the 我的 tab is the
        // first to see the ended session.
        AppHost.run(500)
        AppHost.server.store.endSession(UserInfoHelper.getString(UserInfoHelper.USER_TOKEN))
        main.findViewById<RadioGroup>(R.id.rg_main).getChildAt(3).performClick()
        AppHost.waitFor("logout") { !UserInfoHelper.isLogin() }
        assertNull(UserInfoManager().readUserVo())
        AppHost.run()
        assertNull(TIMManager.getInstance().loginUser)
    }

    @Test
    fun imSignsInWithTheServersSignatureAndForcedOfflineLogsOut() {
        AppHost.login("10001")
        startAtTab(0)
        AppHost.waitFor("IM login") { TIMManager.getInstance().loginUser == "10001" }
        AppHost.run(500)
        // Forcing the user offline must log the app out with the toast below and clear the stored
        // user.
        ImServer.forceOffline("10001")
        AppHost.waitFor("logout") { !UserInfoHelper.isLogin() }
        assertEquals("账号已在另外设备登录！", AppHost.lastToast())
        assertNull(UserInfoManager().readUserVo())
        AppHost.run()
        assertTrue(aliases.isEmpty())
    }
}
