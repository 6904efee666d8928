/*
 * Opens the host's card in room 1001 by tapping the owner seat, and drives its follow, homepage,
 * gift and report buttons. The server store records each action: follows, fanCount, diamond
 * balance and reports. The card lives in the platform fragmentManager, while the gift sheet lives
 * in the support manager. A room can also be reported from the exit dialog, and the stored reason
 * codes and remarks are checked.
 */
package com.allevio.module_chat_room

import android.widget.EditText
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_chat_room.chatroom.BaseChatActivity
import com.allevio.module_chat_room.chatroom.ChatReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A user's card in a room (follow, gift, homepage) and reports of a user or a room. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class RoomCardTest : AppTest() {

    /**
     * True when a follow from 10003 to host 20001 is stored.
     */
    private fun followsHost() = AppHost.server.store.all("follows").map { it.asJsonObject }.any { it.get("uid").asInt == 10003 && it.get("attentionId").asInt == 20001 }

    /** The host's card, opened from the owner seat and loaded. */
    private fun hostCard(room: BaseChatActivity): CenterPersonFragment {
        AppHost.waitFor("owner") { room.vipRoomOwner != null }
        room.tap(R.id.role_line1)
        AppHost.run(100)
        // The card is looked up in the platform fragmentManager, not the support one.
        val card = room.fragmentManager.findFragmentByTag("person") as CenterPersonFragment
        AppHost.waitFor("profile") { AppHost.texts(card.view).contains("ID:20001") }
        return card
    }

    @Test
    fun hostCardFollowsGiftsAndOpensTheHomepage() {
        // With 10 diamonds, the one 玫瑰 sent below leaves 9, so a rose costs 1.
        AppHost.server.store.find("users", "userCode", "10003").addProperty("masonryBalance", 10)
        val room = enterRoom(1001)
        val card = hostCard(room)
        assertEquals("36粉丝", card.view!!.findViewById<TextView>(R.id.txt_fans_count).text.toString())
        card.view!!.tapText("+ 关注")
        AppHost.waitFor("followed") { card.txtAttention!!.text == "已关注" }
        assertTrue(followsHost())
        // Following raised the fan count from 36 to 37.
        assertEquals("37", AppHost.server.store.find("users", "userCode", "20001").get("fanCount").asString)
        // The same button, now reading 已关注, unfollows.
        card.view!!.tapText("已关注")
        AppHost.waitFor("unfollowed") { card.txtAttention!!.text == "+ 关注" }
        assertFalse(followsHost())
        card.view!!.tapText("主页")
        val page = AppHost.runUntil(ChatPersonDataActivity::class.java)
        assertEquals(20001, page.intent.getIntExtra("uid", 0))
        // Left once its details are in: the page's fragments read their answers with no check that they are still attached.
        AppHost.waitFor("details") { "ID:20001" in AppHost.texts(page.window.decorView) }
        page.finish()
        AppHost.run(100)
        // The card's gift sheet is for its user alone: no seat list, the receiver already chosen.
        card.view!!.tapText("送礼物")
        AppHost.run(100)
        // The card's sheet uses the tag "newGift", not the room's "gift".
        val sheet = room.supportFragmentManager.findFragmentByTag("newGift") as GitBottomFragment
        AppHost.waitFor("catalogue") { AppHost.texts(sheet.view).contains("玫瑰") }
        sheet.view!!.tapText("玫瑰")
        AppHost.run(100)
        sheet.view!!.tapText("赠送")
        AppHost.waitFor("gift shown") { AppHost.texts(room.findViewById(R.id.llgiftcontent)).contains("打赏阿狸") }
        assertEquals(9.0, AppHost.server.store.find("users", "userCode", "10003").get("masonryBalance").asDouble, 0.0)
    }

    @Test
    fun userReportFromTheCardTakesTheChosenReasonAndRemark() {
        val room = enterRoom(1001)
        hostCard(room).view!!.tapText("举报")
        val report = AppHost.runUntil(ChatReportActivity::class.java)
        assertEquals("举报 阿狸 的原因", report.text(R.id.txt_report_name))
        AppHost.waitFor("reasons") { AppHost.texts(report.window.decorView).contains("广告骚扰") }
        // Choosing 广告骚扰 is stored as reason "3".
        report.window.decorView.tapText("广告骚扰")
        AppHost.run(100)
        report.findViewById<EditText>(R.id.edit_content).setText("刷屏")
        report.tap(R.id.btn_confirm)
        AppHost.waitFor("reported") { report.isFinishing }
        assertEquals("举报成功！", AppHost.lastToast())
        val stored = AppHost.server.store.find("reports", "userCode", "20001")
        // Reason and remark are both read back as strings.
        assertEquals(listOf("3", "刷屏"), listOf("reportReason", "remark").map { stored.get(it).asString })
    }

    @Test
    fun roomReportFromTheExitSheetTakesTheFirstReasonWithoutRemark() {
        val room = enterRoom(1001)
        AppHost.waitFor("room info") { room.mRoomInfo != null }
        room.tap(R.id.img_quit_room)
        // Option 0 of the exit dialog opens a report on the room.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_option0).performClick()
        val report = AppHost.runUntil(ChatReportActivity::class.java)
        assertEquals("举报 王者上分车 的原因", report.text(R.id.txt_report_name))
        AppHost.waitFor("reasons") { AppHost.texts(report.window.decorView).contains("色情低俗") }
        // Confirming with no reason tapped stores reason "1" and leaves the remark as JSON null.
        report.tap(R.id.btn_confirm)
        AppHost.waitFor("reported") { report.isFinishing }
        val stored = AppHost.server.store.find("roomReports", "roomId", "1001")
        assertEquals(listOf("10003", "1"), listOf("userCode", "reportReason").map { stored.get(it).asString })
        assertTrue(stored.get("remark").isJsonNull)
    }
}
