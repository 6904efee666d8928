/*
 * Sends gifts in room 1001 through the gift sheet. The server store is then checked for the
 * sender's diamonds (masonryBalance), the receiver's income and the gift log. diamonds seeds a
 * balance before entry, and openSheet expects that balance to be 100.
 */
package com.allevio.module_chat_room

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_chat_room.chatroom.BaseChatActivity
import com.allevio.module_chat_room.model.SendGiftEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Gifts sent in a room, paid in diamonds, shown to the room. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class GiftTest : AppTest() {

    /**
     * With an amount, it writes the balance first and then reads it back; a missing property reads
     * as 0.0.
     */
    private fun diamonds(code: String, amount: Int? = null): Double {
        val user = AppHost.server.store.find("users", "userCode", code)
        amount?.let { user.addProperty("masonryBalance", it) }
        return user.get("masonryBalance")?.asDouble ?: 0.0
    }

    /** The room's gift sheet, with the catalogue and the balance shown. */
    private fun openSheet(room: BaseChatActivity): GitBottomFragment {
        // The sheet starts with the host chosen, so the owner must be loaded before it opens.
        AppHost.waitFor("owner") { room.vipRoomOwner != null }
        room.tap(R.id.img_send_gift)
        AppHost.run(100)
        val sheet = room.supportFragmentManager.findFragmentByTag("gift") as GitBottomFragment
        // "100" is the balance seeded by the callers.
        AppHost.waitFor("catalogue and balance") { AppHost.texts(sheet.view).containsAll(listOf("玫瑰", "100")) }
        return sheet
    }

    @Test
    fun giftToTheHostIsPaidAndShownInTheRoom() {
        diamonds("10003", 100)
        val room = enterRoom(1001)
        val sheet = openSheet(room)
        sheet.view!!.tapText("棒棒糖")
        AppHost.run(100)
        // Sets the quantity field directly instead of tapping its buttons.
        sheet.view!!.findViewById<TextView>(R.id.add_sub_gift).text = "2"
        sheet.view!!.tapText("赠送")
        AppHost.waitFor("gift shown") { AppHost.texts(room.findViewById(R.id.llgiftcontent)).contains("打赏阿狸") }
        assertTrue(AppHost.texts(room.findViewById(R.id.llgiftcontent)).containsAll(listOf("阿杰", "x2")))
        assertEquals("棒棒糖", room.mItems.filterIsInstance<SendGiftEntity>().single().giftName)
        // 100 − 90 = 10 diamonds for two 棒棒糖, so each costs 5, and the host's income rises by the
        // same 10.
        AppHost.waitFor("balance") { sheet.view!!.findViewById<TextView>(R.id.txt_balance).text == "90" }
        assertEquals(90.0, diamonds("10003"), 0.0)
        assertEquals(10.0, AppHost.server.store.find("users", "userCode", "20001").get("masonryIncome").asDouble, 0.0)
        // The newest log entry is taken as this gift's.
        val log = AppHost.server.store.all("giftLog").last().asJsonObject
        assertEquals(listOf("10003", "20001", "1001"), listOf("fromUserCode", "toUserCode", "roomId").map { log.get(it).asString })
    }

    @Test
    fun sendingNeedsAReceiverAGiftAndTheDiamonds() {
        diamonds("10003", 100)
        val room = enterRoom(1001)
        val sheet = openSheet(room)
        sheet.view!!.tapText("赠送")
        // The check runs before any request, so the toast is read at once without waiting.
        assertEquals("请选择要赠送的礼物", AppHost.lastToast())
        // The host starts chosen; a tap leaves no one chosen.
        sheet.view!!.findViewById<RecyclerView>(R.id.rl_micro_vip).item(0).performClick()
        sheet.view!!.tapText("豪华")
        AppHost.run(100)
        sheet.view!!.tapText("跑车")
        AppHost.run(100)
        sheet.view!!.tapText("赠送")
        assertEquals("请选择要赠送的人", AppHost.lastToast())
        // A second tap chooses the host again, leaving only the price check.
        sheet.view!!.findViewById<RecyclerView>(R.id.rl_micro_vip).item(0).performClick()
        sheet.view!!.tapText("赠送")
        AppHost.waitFor("refusal") { AppHost.lastToast() == "钻石余额不足，请先充值" }
        assertEquals(100.0, diamonds("10003"), 0.0)
        // Gives any late gift message time to arrive before asserting that none was shown.
        AppHost.run(500)
        assertTrue(room.mItems.filterIsInstance<SendGiftEntity>().isEmpty())
    }
}
