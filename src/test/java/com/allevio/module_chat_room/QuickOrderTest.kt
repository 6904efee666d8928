/*
 * Places quick orders as user 10001 and picks from the companions who grabbed them. The paths run
 * from the main page's 大神 tab and from the order centre's pending list. Grabs are simulated by
 * writing applicant ids into the order's JSON in the server store, which the choose screen picks
 * up by polling. Later checks read orderStatus: 10 while pending, 11 once a companion is chosen,
 * 99 once cancelled.
 */
package com.allevio.module_chat_room

import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.kaihei.R
import com.allevio.kaihei.Taps
import android.view.View
import com.allevio.module_common_business.widget.RefreshListView
import com.allevio.module_main_home.pullUp
import com.allevio.module_main_home.tapRow
import com.google.gson.JsonArray
import com.allevio.module_common_business.activity.OrderChooseSeniorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A quick order from the 大神 tab and picking a companion who grabbed it; a pending one from the order centre. */
@RunWith(RobolectricTestRunner::class)
class QuickOrderTest : AppTest() {

    @Test
    fun quickOrderThenPickACompanionWhoGrabbedIt() {
        // Tab 1 of the main page is 大神.
        val main = Taps.openTab("10001", 1)
        Taps.tap(main, R.id.txt_quick_order)
        val form = AppHost.runUntil(ChatFastOrderActivity::class.java)
        AppHost.waitFor("games") { form.mCurrentService != null }
        Taps.tap(form, R.id.btn_order)
        // A first submit with no time chosen is refused at once.
        assertEquals("请选择服务时间", AppHost.lastToast())
        Taps.tap(form, R.id.rl_time)
        // Accepting the picker's default time is enough to submit.
        Taps.tapInDialog("确定")
        Taps.tap(form, R.id.btn_order)
        val choose = AppHost.runUntil(ChatFastOrderChooseActivity::class.java)
        val order = AppHost.server.store.find("orders", "orderNo", choose.orderNo)
        // The order defaults to the first game, 王者荣耀, at level 不限.
        assertEquals(listOf(10, 1, "王者荣耀", "不限"), listOf(order["orderStatus"].asInt, order["gameId"].asInt, order["gameName"].asString, order["gameLevel"].asString))
        // 阿狸 grabs it in her grab centre; the list is polled every other second.
        order.getAsJsonArray("applicants").add(20001)
        AppHost.waitFor("the companion who grabbed it") { choose.mDatas.size == 1 }
        choose.findViewById<RefreshListView>(R.id.rl_senior).realListView.tapRow(0)
        val sheet = Taps.sheet(choose, "quickorder")
        assertEquals("阿狸", sheet.findViewById<TextView>(R.id.txt_nickname).text.toString())
        sheet.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        AppHost.waitFor("下单成功!") { AppHost.lastToast() == "下单成功!" }
        AppHost.run()
        assertTrue(choose.isFinishing)
        // Choosing 阿狸 sets the player and a price of 30 beans.
        assertEquals(listOf(11, 20001, 30), listOf(order["orderStatus"].asInt, order["playerId"].asInt, order["totalPrice"].asInt))
        assertEquals(70.0, AppHost.server.store.find("users", "userCode", "10001")["pointCouponBalance"].asDouble, 0.0)
    }

    @Test
    fun noGameToOrder() {
        val main = Taps.openTab("10001", 1)
        // Empties the games array in place by removing index 0 until none are left, before the
        // form loads its games.
        AppHost.server.store.all("games").run { while (size() > 0) remove(0) }
        Taps.tap(main, R.id.txt_quick_order)
        val form = AppHost.runUntil(ChatFastOrderActivity::class.java)
        Taps.tap(form, R.id.rl_time)
        Taps.tapInDialog("确定")
        Taps.tap(form, R.id.btn_order)
        AppHost.run()
        assertEquals("请选择服务", AppHost.lastToast())
        // With no game to offer, the form refuses and stays open.
        assertTrue(!form.isFinishing)
    }

    /**
     * Reads the live store entry, so each call sees the server's latest writes.
     */
    private fun order(no: String) = AppHost.server.store.find("orders", "orderNo", no)

    /** 我的 -> 订单 -> 待选择 -> the pending quick order KH1005 -> 选择大神: its companions' list. */
    private fun choosing(companions: Int = 2): ChatFastOrderChooseActivity {
        // Status tab 1 of the buyer side lists the pending order KH1005.
        Taps.row(Taps.orderList("10001", status = 1), "KH1005").performClick()
        val pending = AppHost.runUntil(OrderChooseSeniorActivity::class.java)
        // A running countdown shows that the order's details have loaded before 选择大神 is tapped.
        AppHost.waitFor("countdown") { pending.currentCount > 0 }
        Taps.tap(pending, R.id.btn_choose_senior)
        val choose = AppHost.runUntil(ChatFastOrderChooseActivity::class.java)
        // The default of 2 matches the fixture's applicants for KH1005.
        AppHost.waitFor("the companions who grabbed it") { choose.mDatas.size == companions }
        return choose
    }

    private fun pick(choose: ChatFastOrderChooseActivity, name: String) {
        // The row index is looked up by name in the loaded data, so the order of the list does not
        // matter.
        choose.findViewById<RefreshListView>(R.id.rl_senior).realListView.tapRow(choose.mDatas.indexOfFirst { it.name == name })
        Taps.sheet(choose, "quickorder").findViewById<View>(R.id.btn_confirm).performClick()
        AppHost.run()
    }

    @Test
    fun pendingQuickOrderGetsItsCompanionFromTheOrderCentre() {
        val choose = choosing()
        // The countdown is in milliseconds, up to 8 × 60 000 = 480 000.
        assertTrue(choose.countDown in 1..8 * 60_000L)
        pick(choose, "王小虎")
        AppHost.waitFor("下单成功!") { AppHost.lastToast() == "下单成功!" }
        // 王小虎 costs 10 beans, where 阿狸 cost 30.
        assertEquals(listOf(11, 20003, 10), listOf(order("KH1005")["orderStatus"].asInt, order("KH1005")["playerId"].asInt, order("KH1005")["totalPrice"].asInt))
    }

    @Test
    fun tooFewBeansForTheChosenCompanion() {
        // 20 beans is short of 阿狸's 30, so the server refuses and the order stays at status 10.
        AppHost.server.store.find("users", "userCode", "10001").addProperty("pointCouponBalance", 20)
        val choose = choosing()
        pick(choose, "阿狸")
        AppHost.waitFor("the server's answer") { AppHost.lastToast() == "豆子余额不足" }
        assertEquals(10, order("KH1005")["orderStatus"].asInt)
        assertEquals(false, choose.isFinishing)
    }

    @Test
    fun theNextPageOfCompanionsStaysWhileTheCountdownRuns() {
        // Replaces the applicants with 12 entries alternating 20001 and 20003; choosing(10) waits
        // for the first page of 10.
        order("KH1005").add("applicants", JsonArray().apply { repeat(6) { add(20001); add(20003) } })
        val choose = choosing(10)
        val list = choose.findViewById<RefreshListView>(R.id.rl_senior)
        // Scrolling to the last loaded row, index 9, asks for the next page.
        list.realListView.scrollToPosition(9)
        AppHost.run()
        // A first-page reload that overtakes the load only asks for another pull.
        AppHost.waitFor("the second page") { choose.mDatas.size == 12 || run { list.pullUp(); false } }
        // Three seconds of polling must not shrink the list back to the first page.
        AppHost.run(3_000)
        assertEquals(12, choose.mDatas.size)
    }

    @Test
    fun timeRunsOutWhileChoosing() {
        // Placed almost ten minutes ago: twenty seconds are left.
        order("KH1005").addProperty("createMillis", System.currentTimeMillis() - 580_000)
        val choose = choosing()
        assertTrue(choose.countDown <= 20_000)
        // Runs past the remaining time, after which the label reads 已超时 and the list is cleared.
        AppHost.run(20_000)
        assertEquals("已超时", choose.findViewById<TextView>(R.id.txt_time_countdown).text.toString())
        assertTrue(choose.mDatas.isEmpty())
    }

    @Test
    fun pendingQuickOrderCancelled() {
        Taps.row(Taps.orderList("10001", status = 1), "KH1005").performClick()
        val pending = AppHost.runUntil(OrderChooseSeniorActivity::class.java)
        Taps.tap(pending, R.id.btn_cancel)
        AppHost.waitFor("取消订单成功！") { AppHost.lastToast() == "取消订单成功！" }
        // Cancelling from the pending screen sets status 99.
        assertEquals(99, order("KH1005")["orderStatus"].asInt)
    }
}
