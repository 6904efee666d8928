/*
 * Drives a game room's fleets on screen and checks the results in the in-process server's store at
 * AppHost.server. Each test enters room 1007 and acts on the UI, or boards another user on the
 * server side through RoomFeatureActions. It then waits with AppHost.waitFor until the screen
 * catches up, and compares the stored seat arrays. Screen rows and server fleets are numbered
 * differently: row 0 on screen is fleet "1" in the store. The users rely on fixture data: 10003 is
 * the signed-in user, shown as 阿杰, and 20003 is 王小虎.
 */
package com.allevio.module_chat_room

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_chat_room.chatroom.ChatFleetActivity
import com.allevio.module_chat_room.chatroom.ChatRoomActivity
import com.allevio.module_main_home.categoryPage
import com.allevio.module_main_home.fragment.MainHomepageFragment
import com.allevio.module_main_home.mainTab
import kaihei.server.RoomFeatureActions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Fleets of a game room, the fleet room they start and the room's fleet list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class FleetTest : AppTest() {

    /**
     * Takes the fleet row at index fleet in rl_line, then the position-th item of that row's own
     * list_fleet RecyclerView, so the two indexes address a row and a seat within it.
     */
    private fun seat(room: ChatRoomActivity, fleet: Int, position: Int): View =
        (room.findViewById<RecyclerView>(R.id.rl_line).item(fleet).findViewById<RecyclerView>(R.id.list_fleet)).item(position)

    /**
     * Reads the room's "fleets" object, keyed by the fleet number as a string, and maps JSON nulls
     * to null, so an empty five-seat fleet reads as five nulls. The store's lock keeps the read
     * from interleaving with server code that locks the same object.
     */
    private fun fleetSeats(rid: Int, fleet: Int) =
        synchronized(AppHost.server.store) { roomState(rid).getAsJsonObject("fleets").getAsJsonArray("$fleet").map { if (it.isJsonNull) null else it.asString } }

    @Test
    fun captainStartsAFleetWhoseRoomIsLeftBackToTheGameRoom() {
        // Cast because rid, roomUserEntity and the fleet rows are used through ChatRoomActivity.
        val room = enterRoom(1007) as ChatRoomActivity
        // Seat 2 of row 0 is tapped, yet the user is stored at index 0 of fleet 1 below.
        seat(room, 0, 2).performClick()
        AppHost.waitFor("on board") { room.text(R.id.img_micro) == "下车" }
        // The fleet's first member is its captain.
        assertEquals(listOf("10003", null, null, null, null), fleetSeats(1007, 1))
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.img_start_fleet).visibility)
        room.tap(R.id.img_start_fleet)
        // Alone in the fleet, the captain's start tap is refused.
        AppHost.waitFor("refusal") { AppHost.lastToast() == "至少两人才能发车" }
        // Seats 20003 at index 3 of fleet 1 straight in the server, so the screen learns of it
        // only through the server's updates, hence the wait on the name.
        RoomFeatureActions.board(AppHost.server, 1007, 1, 3, "20003")
        AppHost.waitFor("second member") { AppHost.texts(room.findViewById(R.id.rl_line)).contains("王小虎") }
        room.tap(R.id.img_start_fleet)
        // The longer timeouts cover the switch from the game room into the fleet room and back.
        val fleet = AppHost.runUntil(ChatFleetActivity::class.java, 30_000)
        AppHost.waitFor("fleet room seats", 60_000) { fleet.text(R.id.txt_owner) == "阿杰" }
        assertEquals("王者五排上分", fleet.text(R.id.txt_room_name))
        assertTrue(AppHost.texts(fleet.findViewById(R.id.rl_vip)).contains("王小虎"))
        // The fleet room is looked up by its captain, and origId ties it to game room 1007.
        val fleetRoom = AppHost.server.store.find("rooms", "captainUserCode", "10003")
        assertEquals(1007, fleetRoom.get("origId").asInt)
        // Starting the fleet emptied its seats in the game room.
        assertEquals(listOf(null, null, null, null, null), fleetSeats(1007, 1))
        fleet.tap(R.id.img_leave_fleet)
        val back = AppHost.runUntil(ChatRoomActivity::class.java, 30_000)
        // roomUserEntity being set marks the game room as entered again.
        AppHost.waitFor("back in the game room", 60_000) { back.roomUserEntity != null }
        assertEquals(1007, back.rid)
        assertEquals(emptyList<String>(), roomList(fleetRoom.get("rid").asInt, "members"))
        // Reopened, the home page lists each category's rooms, and no fleet room: one is reached by 发车 only.
        val home = mainTab<MainHomepageFragment>(0)
        // Four child fragments must exist before categoryPage can reach the category pages.
        AppHost.waitFor("tabs") { home.childFragmentManager.fragments.size == 4 }
        for (type in 1..3) {
            // Pages 0..2 hold types 1..3; each page is shown so that it loads its rooms.
            home.view!!.findViewById<ViewPager>(R.id.vp_chat_room).currentItem = type - 1
            AppHost.waitFor("category $type's rooms") { categoryPage(home, "$type").datas.isNotEmpty() }
        }
        // Collects the rids of type 154 across all three pages and expects none.
        assertEquals(emptyList<Int>(), (1..3).flatMap { categoryPage(home, "$it").datas }.filter { it.chatroomType == 154 }.map { it.rid })
    }

    @Test
    fun memberBoardsOneFleetAtATimeAndGetsOff() {
        // The captain boards seat 0 before entry, so the room opens with a fleet already formed.
        RoomFeatureActions.board(AppHost.server, 1007, 1, 0, "20003")
        val room = enterRoom(1007) as ChatRoomActivity
        AppHost.waitFor("captain shown") { AppHost.texts(room.findViewById(R.id.rl_line)).contains("王小虎") }
        // Seat 1 of row 0 puts the user at index 1, behind the captain.
        seat(room, 0, 1).performClick()
        AppHost.waitFor("on board") { room.text(R.id.img_micro) == "下车" }
        assertEquals(listOf("20003", "10003", null, null, null), fleetSeats(1007, 1))
        // Only a captain sees the start button.
        assertEquals(View.GONE, room.findViewById<View>(R.id.img_start_fleet).visibility)
        // Row 1 on screen is a second fleet; a user already on board is refused.
        seat(room, 1, 0).performClick()
        AppHost.waitFor("refusal") { AppHost.lastToast() == "您已在车队中" }
        // While on board, img_micro acts as the leave button.
        room.tap(R.id.img_micro)
        AppHost.waitFor("off board") { room.text(R.id.img_micro) == "上麦" }
        assertEquals(listOf("20003", null, null, null, null), fleetSeats(1007, 1))
    }

    @Test
    fun onlineSheetListsMembersAndTheFleetsStartedFromTheRoom() {
        val room = enterRoom(1007)
        AppHost.waitFor("member list") { room.mUserLevelMap.isNotEmpty() }
        room.tap(R.id.ll_room_status)
        // Lets the sheet's fragment transaction run before it is looked up by its tag.
        AppHost.run(100)
        val sheet = room.supportFragmentManager.findFragmentByTag("online")!!
        // The fleet count tab comes from fixture data and loads after the sheet opens.
        AppHost.waitFor("tabs") { AppHost.texts(sheet.view).contains("已开车队1") }
        assertTrue(AppHost.texts(sheet.view).containsAll(listOf("在线人数1", "阿杰")))
    }
}
