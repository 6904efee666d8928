/*
 * Covers the message tab: each of the four message-centre entries opens its own list or screen,
 * signed-out taps lead to the password login, and an IM message delivered to the signed-in user
 * becomes a conversation that opens the chat. Tests sign in with AppHost.login before
 * startAtTab(2). They then move between screens by tapping views and pressing back, and call
 * AppHost.run after each back press so the main page is current again before the next tap.
 */
package com.allevio.kaihei

import com.allevio.module_chat_room.ChatListFragment
import com.allevio.module_chat_room.ChatPersonActivity
import com.allevio.module_chat_room.message.MessageCenterFragment
import com.allevio.module_chat_room.message.MessageChatActivity
import com.allevio.module_chat_room.message.SystemActivity
import com.allevio.module_chat_room.message.SystemAnnounceActivity
import com.allevio.module_common_business.activity.LoginPwdActivity
import com.allevio.module_common_business.activity.OrderDetailActivity
import com.allevio.module_common_business.activity.PersonDynamicDetailActivity
import com.tencent.imsdk.ImServer
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The 消息 tab — message centre lists, official notices and one-to-one conversations. */
@RunWith(RobolectricTestRunner::class)
class MessageTest : AppTest() {

    @Test
    fun messageCentreListsEachKindAndOpensWhatTheyName() {
        AppHost.login("10001")
        val main = startAtTab(2)
        main.tap(R.id.txt_sys_msg)
        val system = AppHost.runUntil(SystemActivity::class.java)
        assertTrue(system.texts().contains("系统消息"))
        // rows waits for a shown list with that adapter type and at least one row. A row's text is
        // its TextView texts joined with spaces.
        assertTrue(system.rows<MessageCenterFragment.SysAnnounceAdapter>().texts()[0].startsWith("欢迎来到开黑"))
        system.onBackPressed()
        AppHost.run()
        main.tap(R.id.txt_order_msg)
        val orders = AppHost.runUntil(SystemActivity::class.java).rows<MessageCenterFragment.SysOrderAdapter>()
        assertTrue(orders.texts()[0].contains("20豆子"))
        orders.getChildAt(0).performClick()
        AppHost.runUntil(OrderDetailActivity::class.java).onBackPressed()
        // After the detail closes, the order list is on top and is closed too, which returns to
        // the main page before the next entry.
        AppHost.current!!.onBackPressed()
        AppHost.run()
        main.tap(R.id.txt_interact_msg)
        val interaction = AppHost.runUntil(SystemActivity::class.java)
        val row = interaction.rows<MessageCenterFragment.SysChatAdapter>()
        assertTrue(row.texts()[0].contains("评论了你的动态：欢迎欢迎"))
        row.getChildAt(0).performClick()
        val detail = AppHost.runUntil(PersonDynamicDetailActivity::class.java)
        // The dynamic's text arrives after the screen opens, so the test waits for it instead of
        // checking once.
        AppHost.waitFor("the dynamic") { detail.texts().contains("第一条动态") }
        detail.onBackPressed()
        interaction.onBackPressed()
        AppHost.run()
        main.tap(R.id.txt_official_msg)
        // rows(2) waits for two notices. substringBefore keeps each row's first text, for example
        // 新版本上线 from a row whose next text follows a space.
        val notices = AppHost.runUntil(SystemAnnounceActivity::class.java).rows<SystemAnnounceActivity.SysAnnounceAdapter>(2)
        assertEquals(listOf("新版本上线", "五一活动开启"), notices.texts().map { it.substringBefore(" ") })
        notices.getChildAt(0).performClick()
        AppHost.runUntil(MessageChatActivity::class.java)
    }

    @Test
    fun signedOutMessagesAskForLogin() {
        // Without AppHost.login, the order entry must lead to the password login instead of a
        // list.
        startAtTab(2).tap(R.id.txt_order_msg)
        AppHost.runUntil(LoginPwdActivity::class.java)
    }

    @Test
    fun newChatAppearsInTheListAndOpens() {
        AppHost.login("10001")
        val main = startAtTab(2)
        // Waiting for both the IM user and the 暂无聊天 text means the list has loaded before the
        // message is delivered.
        AppHost.waitFor("IM sign-in") { TIMManager.getInstance().loginUser == "10001" && main.texts().contains("暂无聊天") }
        ImServer.deliver(TIMConversationType.C2C, "10001", "10002", TIMMessage().apply { addElement(TIMTextElem().apply { text = "在吗" }) })
        val chats = main.rows<ChatListFragment.ConversationAdapter>()
        // The only conversation row reads the other party's code, 10002.
        assertEquals(listOf("10002"), chats.texts())
        chats.getChildAt(0).performClick()
        val chat = AppHost.runUntil(ChatPersonActivity::class.java)
        AppHost.waitFor("the message") { chat.texts().contains("在吗") }
    }
}
