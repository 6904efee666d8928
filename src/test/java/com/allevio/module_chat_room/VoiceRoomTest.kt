/*
 * Drives the app's voice rooms end to end under Robolectric against the in-process server held by
 * AppHost: each test signs in, opens a room through the app's own link or jump helper, then checks
 * both the screen and the server's room state. Room state is read back through roomList, so
 * members, seats, the "wait" queue and the "boss" seat come straight from the server store, not
 * from the views. Server-side actions such as a ban or a kick are injected with RoomActions while
 * the room is open, and the test waits for the app to react. Most tests need the order enter,
 * connected, then a seat request through confirmUpMicro, because seat controls only work once the
 * room's own entry message has arrived.
 */
package com.allevio.module_chat_room

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.kaihei.MainHomepageActivity
import com.allevio.kaihei.openLogin
import com.allevio.kaihei.smsCode
import com.allevio.kaihei.type
import com.allevio.module_chat_room.chatroom.BaseChatActivity
import com.allevio.module_chat_room.chatroom.ChatDispatchOrderActivity
import com.allevio.module_chat_room.chatroom.ChatFMActivity
import com.allevio.module_chat_room.chatroom.ChatFleetActivity
import com.allevio.module_chat_room.chatroom.ChatRelationShipActivity
import com.allevio.module_chat_room.chatroom.ChatRoomActivity
import com.allevio.module_common_business.activity.LoginActivity
import com.allevio.module_common_business.activity.LoginPwdActivity
import com.allevio.module_common_business.activity.LoginVerifyCodeActivity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.utils.AppUtil
import com.dratavia.platform.router.NavRouter
import kaihei.server.RoomActions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Voice rooms entered from the main page, their chat, mic, seats and leaving. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class VoiceRoomTest : AppTest() {

    /** Signs in as 10003 unless guest, opens the room through the link the app handles. */
    private fun enter(rid: Int, type: Int = 150, guest: Boolean = false): BaseChatActivity {
        // A guest skips login, so the room opens with no signed-in user, which is what sends a tap
        // on the comment box to the login screen.
        if (!guest) AppHost.login("10003")
        AppHost.launchApp()
        val main = AppHost.runUntil(MainHomepageActivity::class.java)
        // Opening through the router link takes the same path as a link handled in the app;
        // roomType 150 is the default used for room 1001.
        NavRouter.getInstance().toUri(main, "kaihei://chat/person/room/common?roomId=$rid&roomType=$type")
        // Returns as soon as the room screen exists, before the server has answered; callers that
        // touch seats or members must call connected afterwards.
        return AppHost.runUntil(BaseChatActivity::class.java)
    }

    /**
     * The room user entity is only set once the server's entry message for this user arrives, so
     * waiting on it, up to 60 seconds, is what makes later seat and member checks reliable.
     */
    private fun connected(room: BaseChatActivity) = AppHost.waitFor("own entry message", 60_000) { room.roomUserEntity != null }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Server-side member list of the room, as user codes.
     */
    private fun members(rid: Int) = roomList(rid, "members")

    /**
     * The seat list by default; "wait" and "boss" select the queue and the boss seat. Empty seats
     * come back as null, so room 1001's three free seats read as three nulls.
     */
    private fun seats(rid: Int, list: String = "seats") = roomList(rid, list)

    /** The up-micro sheet's button, as a user taps 上麦 there. */
    private fun BaseChatActivity.confirmUpMicro() {
        // Running the looper for 100 ms lets the sheet fragment attach before it is looked up;
        // without it the tag lookup returns null and the cast throws.
        AppHost.run(100)
        val sheet = supportFragmentManager.findFragmentByTag("upMicro") as BottomUpMicroFragment
        sheet.view!!.findViewById<View>(R.id.btn_up_micro).performClick()
    }

    @Test
    fun gameRoomOpensFromTheLinkWithItsIMGroupAndVoiceChannel() {
        val room = enter(1001)
        assertTrue(room is ChatRoomActivity)
        connected(room)
        // Owner name, IM conversation and voice channel arrive separately, so all three are polled
        // together instead of asserted one by one.
        AppHost.waitFor("IM group, voice channel and owner") { room.mConversation != null && room.joinVoiceRoomSuccess && room.text(R.id.txt_owner) == "阿狸" }
        assertEquals("王者上分车", room.text(R.id.txt_room_name))
        assertEquals("在线：1", room.text(R.id.txt_room_num))
        assertEquals(listOf("10003"), members(1001))
        // The IM conversation's peer is the room id prefixed with "room_".
        assertEquals("room_1001", room.mConversation!!.peer)
    }

    @Test
    fun eachRoomTypeOpensItsOwnScreen() {
        AppHost.login("10003")
        AppHost.launchApp()
        val main = AppHost.runUntil(MainHomepageActivity::class.java)
        for ((rid, screen, owner) in listOf(Triple(1002, ChatDispatchOrderActivity::class.java, "小乔"),
            Triple(1003, ChatFMActivity::class.java, "貂蝉"), Triple(1004, ChatRelationShipActivity::class.java, "小乔"),
            Triple(1005, ChatFleetActivity::class.java, "李白"))) {
            val seed = AppHost.server.store.find("rooms", "rid", "$rid")
            // The room type comes from the seeded room record, so each room id reaches the screen
            // class its type maps to.
            AppUtil.jumpChatRoomActivity(main, rid, seed.get("chatroomType").asInt)
            val room = AppHost.runUntil(screen)
            // The owner's name appearing is taken as the sign that this room's seats have loaded.
            AppHost.waitFor("$rid seats", 60_000) { room.text(R.id.txt_owner) == owner }
            assertEquals(seed.get("title").asString, room.text(R.id.txt_room_name))
            room.finish()
            // A room's real leave is told to every room; the fleet room would take it as its own.
            AppHost.waitFor("$rid left") { room.mSocket == null }
            AppHost.run(500)
        }
    }

    @Test
    fun guestIsSentToLoginBeforeSpeaking() {
        val room = enter(1001, guest = true)
        // Waiting for the room name makes sure the room info has loaded before the tap.
        AppHost.waitFor("room info") { room.text(R.id.txt_room_name).isNotEmpty() }
        room.tap(R.id.txt_fake_comment)
        AppHost.runUntil(LoginPwdActivity::class.java)
    }

    @Test
    fun textWithAnEmojiIsPostedToTheRoom() {
        val room = enter(1001)
        AppHost.waitFor("IM group") { room.mConversation != null }
        room.tap(R.id.txt_send)
        // Sending with an empty box is refused locally with a toast, before anything reaches the
        // server.
        assertEquals("内容不得为空", AppHost.lastToast())
        room.tap(R.id.txt_fake_comment)
        // The cursor is put after the three characters so the emoji goes in at the end, which is
        // what the next assertion expects.
        room.findViewById<EditText>(R.id.edit_comment).apply { setText("大家好"); setSelection(3) }
        room.tap(R.id.img_emoji)
        AppHost.run(300)
        // The emoji grid is the first child of the panel's first group; its first cell is the
        // emoji picked.
        val panel = room.findViewById<ViewGroup>(R.id.more_groups).getChildAt(0) as ViewGroup
        val emoji = (panel.getChildAt(0) as RecyclerView).getChildAt(0) as TextView
        emoji.performClick()
        val text = room.findViewById<EditText>(R.id.edit_comment).text.toString()
        assertEquals("大家好" + emoji.text, text)
        room.tap(R.id.txt_send)
        AppHost.waitFor("comment shown") { AppHost.texts(room.findViewById(R.id.rl_comment)).contains(text) }
        // The posted comment is shown with the sender's name 阿杰, the same name the boss seat shows
        // for user 10003.
        assertTrue(AppHost.texts(room.findViewById(R.id.rl_comment)).contains("阿杰"))
    }

    @Test
    fun mutedUserCannotSpeakNorTakeASeat() {
        val room = enter(1001)
        connected(room)
        // The ban is pushed from the server side while the room is open, so the app learns of it
        // only through its socket.
        RoomActions.ban(AppHost.server, 1001, "10003", true)
        AppHost.waitFor("ban") { room.text(R.id.txt_fake_comment) == "您已被禁言" }
        room.tap(R.id.txt_fake_comment)
        assertEquals("您已被禁言", AppHost.lastToast())
        // Toasts are cleared so the next lastToast check can only match a toast raised by the send
        // tap.
        ShadowToast.reset()
        room.findViewById<EditText>(R.id.edit_comment).setText("hello")
        room.tap(R.id.txt_send)
        assertEquals("您已被禁言", AppHost.lastToast())
        // The game room asks for the seat; the server refuses it (99).
        ShadowToast.reset()
        room.tap(R.id.img_micro)
        room.confirmUpMicro()
        AppHost.waitFor("server refusal") { AppHost.lastToast() == "您已被禁言" }
        // The refused request leaves all three seats of room 1001 empty.
        assertEquals(listOf(null, null, null), seats(1001))
        RoomActions.ban(AppHost.server, 1001, "10003", false)
        AppHost.waitFor("unban") { room.text(R.id.txt_fake_comment) == "我要发言" }
    }

    @Test
    fun mutedUserCannotLeaveARelationshipSeatThroughTheApp() {
        val room = enter(1004, 153)
        // The mic button gets its click listener only once the seats are shown, so waiting on it
        // avoids a tap that does nothing.
        AppHost.waitFor("seats shown", 60_000) { room.findViewById<View>(R.id.img_micro).hasOnClickListeners() }
        room.tap(R.id.img_micro)
        room.confirmUpMicro()
        AppHost.waitFor("seated") { room.text(R.id.img_micro) == "下麦" }
        // Room 1004 has five seats and the user takes the first.
        assertEquals(listOf("10003", null, null, null, null), seats(1004))
        RoomActions.ban(AppHost.server, 1004, "10003", true)
        AppHost.waitFor("ban") { room.isForbidden() }
        room.tap(R.id.img_micro)
        // No server answer is awaited here, so a fixed run gives the app time to react before the
        // toast and seat are checked.
        AppHost.run(500)
        assertEquals("您已被禁言", AppHost.lastToast())
        // The user stays in seat 0 because the app refuses the leave itself.
        assertEquals("10003", seats(1004)[0])
    }

    @Test
    fun freeSeatIsTakenAndLeft() {
        // A phone registered through the SMS login: the voice channel takes its user code as its uid.
        openLogin().tap(R.id.tv_common_top_right)
        AppHost.runUntil(LoginActivity::class.java).apply { type(R.id.txt_phone, "13900000009"); tap(R.id.btn_verify) }
        AppHost.runUntil(LoginVerifyCodeActivity::class.java).type(R.id.edit_vl, smsCode("13900000009"))
        AppHost.waitFor("login") { UserInfoHelper.isLogin() }
        // Login returns to the single main page, which then opens the room link.
        val main = AppHost.activities.filterIsInstance<MainHomepageActivity>().single()
        NavRouter.getInstance().toUri(main, "kaihei://chat/person/room/common?roomId=1001&roomType=150")
        val room = AppHost.runUntil(BaseChatActivity::class.java)
        connected(room)
        assertEquals("上麦", room.text(R.id.img_micro))
        room.tap(R.id.img_micro)
        room.confirmUpMicro()
        AppHost.waitFor("seated") { room.text(R.id.img_micro) == "下麦" }
        assertEquals(listOf(UserInfoHelper.getUserId(), null, null), seats(1001))
        AppHost.waitFor("voice channel") { room.joinVoiceRoomSuccess }
        // Checked only after the voice channel join, with the seat area listing the new user's
        // name.
        assertTrue(AppHost.texts(room.findViewById(R.id.rl_vip)).contains("用户0009"))
        // The mic control appears for a seated user.
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.img_micro_control).visibility)
        room.tap(R.id.img_micro)
        AppHost.waitFor("left the seat") { room.text(R.id.img_micro) == "上麦" }
        assertEquals(listOf(null, null, null), seats(1001))
    }

    @Test
    fun fullSeatsPutTheUserInTheQueueWhichCanBeLeft() {
        val room = enter(1006)
        connected(room)
        room.tap(R.id.img_micro)
        room.confirmUpMicro()
        // Room 1006's seats are all taken, so the request puts the user in the queue and the mic
        // button shows the queue position, 1.
        AppHost.waitFor("queued") { room.text(R.id.img_micro) == "1" }
        assertEquals(listOf("10003"), seats(1006, "wait"))
        room.tap(R.id.img_micro)
        AppHost.run(100)
        // Tapping the button while queued opens the wait list sheet instead of leaving.
        val sheet = room.supportFragmentManager.findFragmentByTag("waitList") as BottomWaitListFragment
        assertEquals("当前队列 (1）", sheet.view!!.findViewById<TextView>(R.id.txt_current_list).text.toString())
        sheet.view!!.findViewById<View>(R.id.txt_cancle_list).performClick()
        AppHost.waitFor("queue left") { room.text(R.id.img_micro) == "上麦" }
        // Leaving the queue empties the server's "wait" list and the button returns to 上麦.
        assertEquals(emptyList<String>(), seats(1006, "wait"))
    }

    @Test
    fun dispatchRoomOrderTakesTheBossSeatForAUserWhoIsNoPlayer() {
        val room = enter(1002, 151)
        connected(room)
        // For a user who is no player only the order button stays, the try-voice button is gone.
        AppHost.waitFor("order button alone") { room.findViewById<View>(R.id.txt_tryvoice).visibility == View.GONE }
        assertEquals("点单", room.text(R.id.txt_order))
        room.tap(R.id.txt_order)
        room.confirmUpMicro()
        AppHost.waitFor("boss seat") { room.text(R.id.txt_order) == "下麦" }
        assertEquals("阿杰", room.text(R.id.txt_boss))
        // The boss seat is a one-entry list: the user code when taken, null once left.
        assertEquals(listOf("10003"), seats(1002, "boss"))
        room.tap(R.id.txt_order)
        AppHost.waitFor("boss seat left") { room.text(R.id.txt_order) == "点单" }
        assertEquals(listOf(null), seats(1002, "boss"))
    }

    @Test
    fun micOpensWithRecordAudioAndTheSpeakerToggles() {
        val room = enter(1001)
        connected(room)
        room.tap(R.id.img_micro)
        room.confirmUpMicro()
        AppHost.waitFor("seated") { room.text(R.id.img_micro) == "下麦" }
        // The permission is granted before the mic tap, so the engine is switched on with no
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val engine = room.mRtcEngine!!
        room.tap(R.id.img_micro_control)
        assertTrue(room.findViewById<View>(R.id.img_micro_control).isSelected)
        // The engine's role is 1 with the mic open and 2 once it is closed again, and local audio
        // mute follows the same toggle.
        assertEquals(1, engine.clientRole)
        assertFalse(engine.isLocalAudioMuted)
        room.tap(R.id.img_speaker)
        room.tap(R.id.img_speaker)
        // Two taps on the speaker leave the speakerphone off.
        assertFalse(engine.isSpeakerphoneEnabled)
        room.tap(R.id.img_micro_control)
        assertEquals(2, engine.clientRole)
        assertTrue(engine.isLocalAudioMuted)
    }

    @Test
    fun deniedRecordAudioClosesTheRoom() {
        val room = enter(1001)
        connected(room)
        room.tap(R.id.img_micro)
        room.confirmUpMicro()
        AppHost.waitFor("seated") { room.text(R.id.img_micro) == "下麦" }
        room.tap(R.id.img_micro_control)
        // With no permission granted, the mic tap makes the activity request RECORD_AUDIO, and the
        // test answers that request itself.
        val request = shadowOf(room).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0])
        room.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("No permission for android.permission.RECORD_AUDIO", AppHost.lastToast())
        assertTrue(room.isFinishing)
        // Finishing the room also quits it on the server, which clears the member list and all
        // three seats.
        AppHost.waitFor("quit room") { members(1001).isEmpty() && seats(1001) == listOf(null, null, null) }
    }

    @Test
    fun exitSheetLeavesTheRoom() {
        val room = enter(1001)
        connected(room)
        room.tap(R.id.img_quit_room)
        val sheet = ShadowDialog.getLatestDialog()
        // The second option of the exit sheet is the leave action.
        sheet.findViewById<View>(R.id.txt_option2).performClick()
        assertTrue(room.isFinishing)
        // The voice engine is released at once, before the server confirms the leave.
        assertEquals(null, room.mRtcEngine)
        AppHost.waitFor("quit room") { members(1001).isEmpty() }
    }

    @Test
    fun kickedUserLeavesAndIsRefusedUntilTheTimeIsUp() {
        val room = enter(1001)
        connected(room)
        // The kick lasts 5 minutes, which both the dialog text and the later refusal show.
        RoomActions.kick(AppHost.server, 1001, "10003", 5)
        AppHost.waitFor("kick dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.txt_title)?.text == "您已被踢出房间，请5分钟后重试" }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_ensure).performClick()
        assertTrue(room.isFinishing)
        // Re-entering from whatever activity is current checks that the server still refuses the
        // user.
        NavRouter.getInstance().toUri(AppHost.current!!, "kaihei://chat/person/room/common?roomId=1001&roomType=150")
        val again = AppHost.runUntil(ChatRoomActivity::class.java)
        AppHost.waitFor("refusal") { AppHost.lastToast() == "您已被踢出房间，请5分钟后重试" }
        AppHost.run(500)
        // After the refusal the room never gets a socket token and the member list stays empty.
        assertEquals(null, again.mSocketToken)
        assertEquals(emptyList<String>(), members(1001))
    }
}
