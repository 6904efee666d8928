/*
 * Opens a one-to-one chat from the first followed user's homepage and checks messages sent from
 * the input bar, messages delivered through ImServer, the link from the partner's avatar, and
 * gifts paid from the masonryBalance on the server store. openChat signs in, taps the homepage
 * chat button and waits until the ChatLayout's message list has an adapter. bubbles then waits for
 * an exact message count and returns the row texts in order. openGifts opens the gift sheet from
 * the input bar and waits until two gift rows show.
 */
package com.allevio.kaihei

import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.allevio.module_chat_room.ChatPersonActivity
import com.allevio.module_chat_room.ChatPersonDataActivity
import com.allevio.module_chat_room.SingleGiftFragment
import com.allevio.module_chat_room.tuikit.message.MessageListAdapter
import com.tencent.imsdk.ImServer
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One-to-one chat through the IM stand-in, and a gift in it. */
@RunWith(RobolectricTestRunner::class)
class PrivateChatTest : AppTest() {

    /** 小明 -> 小红's homepage -> 私聊, signed in to IM. */
    private fun openChat(): ChatLayout {
        AppHost.login("10001")
        openHomepage().tap(R.id.txt_chat)
        val chat = AppHost.runUntil(ChatPersonActivity::class.java)
        val layout = chat.findViewById<ChatLayout>(R.id.chat_layout)
        // An adapter on the message list marks the chat as ready, and waiting for it keeps the
        // first send from running earlier.
        AppHost.waitFor("IM chat") { layout.messageLayout.adapter != null }
        return layout
    }

    private fun ChatLayout.bubbles(count: Int): List<String> {
        AppHost.waitFor("$count messages") { messageLayout.childCount == count }
        // single() expects exactly one RecyclerView under messageLayout, the message list, whose
        // rows give the bubble texts in order.
        return lists(messageLayout).single().texts()
    }

    @Test
    fun chatSendsAndReceivesMessages() {
        val layout = openChat()
        assertTrue(layout.messageLayout.adapter is MessageListAdapter)
        val input = layout.inputLayout
        (input.getChildAt(0) as EditText).setText("你好")
        tapText(input, "发送")
        assertEquals(listOf("你好"), layout.bubbles(1))
        ImServer.deliver(TIMConversationType.C2C, "10001", "10002", TIMMessage().apply { addElement(TIMTextElem().apply { text = "在的" }) })
        assertEquals(listOf("你好", "在的"), layout.bubbles(2))
        // The partner's avatar opens their homepage, found by userCode.
        ((lists(layout.messageLayout).single().getChildAt(1) as ViewGroup).getChildAt(0)).performClick()
        val page = AppHost.runUntil(ChatPersonDataActivity::class.java)
        AppHost.waitFor("homepage") { page.userInfo?.uid == 10002 }
    }

    private fun openGifts(layout: ChatLayout): android.view.View {
        tapText(layout.inputLayout, "+")
        val sheet = (AppHost.current as ChatPersonActivity).sheet("gift")
        shownList<SingleGiftFragment.SingleGiftAdapter>(sheet, 2)
        return sheet
    }

    @Test
    fun giftIsPaidWithDiamondsAndDrawnInTheChat() {
        // 100 diamonds go onto 10001's server record. The expected 90 afterwards means the two 棒棒糖
        // cost 10 in total.
        user("10001").addProperty("masonryBalance", 100)
        val layout = openChat()
        val sheet = openGifts(layout)
        tapText(sheet, "棒棒糖")
        sheet.findViewById<EditText>(R.id.add_sub_gift).setText("2")
        sheet.findViewById<TextView>(R.id.txt_send_gift).performClick()
        // The gift goes to 小红 as a custom message "picture,count", drawn as its picture and "X2".
        assertEquals(listOf("X2"), layout.bubbles(1))
        assertEquals(90.0, user("10001").get("masonryBalance").asDouble, 0.0)
        // The newest gift record must name the receiver and the count typed into add_sub_gift.
        val record = AppHost.server.store.all("giftRecords").last().asJsonObject
        assertEquals("10002", record.get("receiverCode").asString)
        assertEquals(2, record.get("giftNum").asInt)
    }

    @Test
    fun giftNeedsAChoiceAndEnoughDiamonds() {
        val layout = openChat()
        val sheet = openGifts(layout)
        sheet.findViewById<TextView>(R.id.txt_send_gift).performClick()
        // Sending before any gift is chosen is refused at once with a toast.
        assertEquals("请选择要赠送的礼物", AppHost.lastToast())
        tapText(sheet, "玫瑰")
        sheet.findViewById<TextView>(R.id.txt_send_gift).performClick()
        AppHost.waitFor("refused") { AppHost.lastToast() == "钻石余额不足，请先充值" }
        assertEquals(0, layout.messageLayout.adapter!!.itemCount)
        // The store's gift records stay at 2 after the refused gift, so nothing was written.
        assertEquals(2, AppHost.server.store.all("giftRecords").size())
    }
}
