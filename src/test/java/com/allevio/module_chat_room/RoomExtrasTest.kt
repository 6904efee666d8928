/*
 * Covers a room's favourite toggle, its floating window and its gift ranking. The floating window
 * is shown when a room is minimised and reopens or closes the room. FloatActionController is
 * reached through getInstance, so removeFloat stops it after each test and resets the overlay
 * permission. Room state is checked on the activity (mIscCollect, mRoomInfo) and in the server
 * store (collects, the members list).
 */
package com.allevio.module_chat_room

import android.view.MotionEvent
import android.view.View
import android.widget.RadioGroup
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.kaihei.MainHomepageActivity
import com.allevio.module_chat_room.chatroom.BaseChatActivity
import com.allevio.module_common_business.widget.floatView.FloatActionController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

/** Favourite rooms, the floating window of a minimised room, a room's ranking. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class RoomExtrasTest : AppTest() {

    @After
    fun removeFloat() {
        // Stops the float through the getInstance singleton, which otherwise lasts past this test.
        FloatActionController.getInstance().stopMonkServer(null)
        ShadowSettings.setCanDrawOverlays(false)
    }

    /**
     * True when a favourite of room 1001 by 10003 is stored.
     */
    private fun collected() = AppHost.server.store.all("collects").map { it.asJsonObject }
        .any { it.get("userCode").asString == "10003" && it.get("roomId").asString == "1001" }

    private fun floatView(main: MainHomepageActivity) = main.floatingManage.view

    @Test
    fun roomIsFavouritedAndUnfavourited() {
        val room = enterRoom(1001)
        AppHost.waitFor("room info") { room.mRoomInfo != null }
        // mIscCollect is 0 when not a favourite and 1 once one.
        assertEquals(0, room.mIscCollect)
        room.tap(R.id.img_like)
        AppHost.waitFor("collected") { room.mIscCollect == 1 }
        assertTrue(collected())
        room.tap(R.id.img_like)
        AppHost.waitFor("cancelled") { room.mIscCollect == 0 }
        assertTrue(!collected())
    }

    @Test
    fun minimisedRoomFloatsAndIsRestored() {
        // The float is shown only once overlays are allowed.
        ShadowSettings.setCanDrawOverlays(true)
        val room = enterRoom(1001)
        val main = AppHost.activities.filterIsInstance<MainHomepageActivity>().single()
        AppHost.waitFor("room info") { room.mRoomInfo != null }
        // Back minimises the room instead of closing it; the room is still the live one below.
        room.onBackPressed()
        AppHost.run(1500)
        assertEquals(View.VISIBLE, floatView(main).visibility)
        assertTrue(AppHost.texts(floatView(main)).contains("王者上分车"))
        assertEquals("王者上分车", FloatActionController.getInstance().roomInfo["title"])
        // A tap: the float takes touches, being draggable.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { floatView(main).dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 5f, 5f, 0)) }
        AppHost.run(1500)
        // A single-task room: the minimised one is brought back, no second one opens.
        assertEquals(listOf(room), AppHost.activities.filter { it is BaseChatActivity && !it.isDestroyed })
        assertEquals(1001, room.getIntentDelegate().getIntExtra("rid", 0))
        // The minimised user was never removed from the room's members.
        assertEquals(listOf("10003"), roomList(1001, "members"))
        assertEquals(View.GONE, floatView(main).visibility)
    }

    @Test
    fun floatingWindowClosesTheRoom() {
        val room = enterRoom(1003, 152)
        val main = AppHost.activities.filterIsInstance<MainHomepageActivity>().single()
        AppHost.waitFor("room info") { room.mRoomInfo != null }
        room.tap(R.id.img_quit_room)
        // Option 1 of the exit dialog minimises the room to the float.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_option1).performClick()
        AppHost.run(100)
        floatView(main).findViewById<View>(R.id.img_float_close).performClick()
        AppHost.waitFor("room closed") { room.isDestroyed }
        assertEquals(View.GONE, floatView(main).visibility)
        // The member is removed after the room is destroyed, hence a wait rather than an assert.
        AppHost.waitFor("left") { !roomList(1003, "members").contains("10003") }
    }

    @Test
    fun rankingShowsTheRoomsGiversByWeekAndInTotal() {
        val room = enterRoom(1001)
        room.tap(R.id.ll_board)
        val rank = AppHost.runUntil(ChatRichBoardListActivity::class.java)
        AppHost.waitFor("week") { rank.text(R.id.txt_rich_1) == "小明" }
        assertEquals(listOf("贡献值520", "李白", "贡献值66", "（共2人）"),
            listOf(R.id.txt_contribution_1, R.id.txt_rich_2, R.id.txt_contribution_2, R.id.rank_total).map { rank.text(it) })
        // Only two givers are ranked, so the third slot is hidden.
        assertEquals(View.INVISIBLE, rank.findViewById<View>(R.id.txt_rich_3).visibility)
        val tabs = rank.findViewById<RadioGroup>(R.id.rg_list)
        // The second radio button switches to the total ranking.
        tabs.getChildAt(1).performClick()
        AppHost.waitFor("total") { rank.text(R.id.txt_contribution_1) == "贡献值5520" }
        assertEquals("李白", rank.text(R.id.txt_rich_2))
    }
}
