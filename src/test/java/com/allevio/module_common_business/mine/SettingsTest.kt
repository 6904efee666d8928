/*
 * Robolectric tests that sign in as user 10001 and go through MineTab to the settings screen and
 * then to its blacklist. The first test checks that the settings screen shows the invite code
 * K10001 and version 1.2.8. The second waits for the blacklist to load, taps its first row and
 * checks that the person page opens with uid 10021.
 */
package com.allevio.module_common_business.mine

import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_chat_room.ChatPersonDataActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.ForbiddenListActivity
import com.allevio.module_common_business.activity.SettingActivity
import com.allevio.module_common_business.widget.RefreshListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings hub, my blacklist. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    @Test
    fun settingsShowTheVersionAndMyInviteCode() {
        AppHost.login("10001")
        MineTab.tapRow(R.id.ll_setting)
        val settings = AppHost.runUntil(SettingActivity::class.java)
        val texts = AppHost.texts(settings.window.decorView)
        // The collected texts are the assertion message, so a failure prints everything on screen
        // next to the strings that were missing.
        assertTrue(texts.toString(), texts.containsAll(listOf("青少年模式", "黑名单", "K10001", "1.2.8", "退出登录")))
    }

    @Test
    fun blacklistShowsTheUsersIBlockedAndOpensTheirPage() {
        AppHost.login("10001")
        MineTab.tapRow(R.id.ll_setting)
        MineTab.tap(R.id.rl_forbidden)
        val list = AppHost.runUntil(ForbiddenListActivity::class.java)
        // mDatas is read only after the name shows on screen, so the assertion never runs against
        // a list that is still waiting for its data.
        AppHost.waitFor("list") { AppHost.texts(list.window.decorView).contains("阿强") }
        assertEquals(listOf("阿强"), list.mDatas.map { it.username })
        list.findViewById<RefreshListView>(R.id.common_activity_refresh_list).realListView.getChildAt(0).performClick()
        val page = AppHost.runUntil(ChatPersonDataActivity::class.java)
        // The default -1 makes a missing uid extra fail the check instead of matching by chance.
        assertEquals(10021, page.intent.getIntExtra("uid", -1))
    }
}
