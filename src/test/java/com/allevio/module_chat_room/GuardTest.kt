/*
 * Opens the guard sheet of FM room 1003 (entered with 152) and follows both guard pages. The gold
 * guard is bought with 10003's diamonds and leads to the gold seat. The host guard is joined by
 * any gift to the host and leads to a guest seat. guardPage opens the sheet through img_micro and
 * turns its pager to the page. The server's guard records and seat lists are then checked.
 */
package com.allevio.module_chat_room

import android.support.v4.view.ViewPager
import android.view.View
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_chat_room.chatroom.BaseChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An FM room's gold guard and its host's guard, each leading to a seat. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class GuardTest : AppTest() {

    /**
     * Sets 10003's diamond balance.
     */
    private fun diamonds(amount: Int) = AppHost.server.store.find("users", "userCode", "10003").addProperty("masonryBalance", amount)

    /**
     * Reads one of room 1003's stored lists, such as "gold" or "seats".
     */
    private fun seats(list: String) = roomList(1003, list)

    /** The guard sheet's page (0 gold guard, 1 host guard), shown. */
    private fun guardPage(room: BaseChatActivity, index: Int): View {
        // While the user holds no seat, img_micro opens the guard sheet.
        room.tap(R.id.img_micro)
        AppHost.run(100)
        val sheet = room.supportFragmentManager.findFragmentByTag("guard") as BottomGuardFragment
        sheet.view!!.findViewById<ViewPager>(R.id.vp_guard).currentItem = index
        AppHost.run(100)
        // The page view is taken from the sheet's fragment list at the same index as the pager.
        return sheet.fragments[index].view!!
    }

    @Test
    fun goldGuardIsPaidThenTakesTheGoldSeat() {
        diamonds(1500)
        val room = enterRoom(1003, 152)
        AppHost.waitFor("member list") { room.mUserLevelMap.containsKey("10003") }
        val page = guardPage(room, 0)
        // The confirm button stays hidden until a guard is held.
        assertEquals(View.GONE, page.findViewById<View>(R.id.btn_confirm).visibility)
        page.findViewById<View>(R.id.ll_open_gold).performClick()
        AppHost.waitFor("guard opened") { page.findViewById<View>(R.id.btn_confirm).visibility == View.VISIBLE }
        // 1500 − 500 = 1000 diamonds paid for the gold guard.
        assertEquals(500.0, AppHost.server.store.find("users", "userCode", "10003").get("masonryBalance").asDouble, 0.0)
        assertNotNull(AppHost.server.store.find("goldGuards", "userCode", "10003"))
        page.tapText("上麦互动")
        AppHost.waitFor("gold seat") { room.text(R.id.img_micro) == "下麦" }
        assertEquals(listOf("10003"), seats("gold"))
    }

    @Test
    fun goldGuardNeedsTheDiamonds() {
        // One diamond short of the 1000 the gold guard costs.
        diamonds(999)
        val room = enterRoom(1003, 152)
        guardPage(room, 0).findViewById<View>(R.id.ll_open_gold).performClick()
        AppHost.waitFor("refusal") { AppHost.lastToast() == "钻石余额不足" }
        assertEquals(0, AppHost.server.store.all("goldGuards").size())
    }

    @Test
    fun anyGiftToTheHostJoinsItsGuardAndASeat() {
        val room = enterRoom(1003, 152)
        AppHost.waitFor("host") { room.vipRoomOwner != null }
        val page = guardPage(room, 1)
        AppHost.waitFor("prompt") { AppHost.texts(page).contains("打赏任意礼物（含免费）即可加入守护团") }
        page.tapText("去打赏")
        AppHost.run(100)
        val gifts = room.supportFragmentManager.findFragmentByTag("gift") as GitBottomFragment
        // The free gift 小心心 is enough to join, per the prompt checked above.
        AppHost.waitFor("catalogue") { AppHost.texts(gifts.view).contains("小心心") }
        gifts.view!!.tapText("小心心")
        AppHost.run(100)
        gifts.view!!.tapText("赠送")
        AppHost.waitFor("guest seat") { room.text(R.id.img_micro) == "下麦" }
        // The guard record links the giver to the host 20005.
        assertEquals("20005", AppHost.server.store.find("compereGuards", "userCode", "10003").get("compereUserCode").asString)
        // The guest seat list has two places, and the user takes the first.
        assertEquals(listOf("10003", null), seats("seats"))
        room.tap(R.id.img_micro)
        AppHost.waitFor("seat left") { room.text(R.id.img_micro) == "上麦" }
        assertEquals(listOf(null, null), seats("seats"))
        // Once the user is off the seat, img_micro opens the guard sheet again; the casts and !!
        // in guardPage make the test fail if it does not.
        guardPage(room, 0)
    }
}
