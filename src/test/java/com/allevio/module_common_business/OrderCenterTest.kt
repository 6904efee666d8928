/*
 * Drives the order list and order detail screens as a customer and as a companion, then checks
 * order records and user balances in the server store. Taps.orderList opens the list for a user
 * code (side = 1 for the companion side), Taps.open opens one order's detail, and its buttons send
 * the action; each test waits for the toast before reading the store, since the server writes it
 * when it answers. User 10001 is seeded with 100 beans, as RechargeTest reads, so 130 after a
 * cancel or reject means 30 came back.
 */
package com.allevio.module_common_business

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.kaihei.R
import com.allevio.kaihei.Taps
import com.allevio.module_chat_room.ChatComplainActivity
import com.allevio.module_chat_room.ChatComplainProgressActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The order centre, an order's actions, its review, a complaint. */
@RunWith(RobolectricTestRunner::class)
class OrderCenterTest : AppTest() {
    private fun order(no: String) = AppHost.server.store.find("orders", "orderNo", no)
    /**
     * Bean balance read straight from the user's store record.
     */
    private fun beans(user: String) = AppHost.server.store.find("users", "userCode", user)["pointCouponBalance"].asDouble
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun myOrdersListedByStateAndSide() {
        val all = Taps.orderList("10001")
        // Only the KH orders are compared, newest first; any other order in the list is filtered
        // out.
        assertEquals(listOf("KH1006", "KH1005", "KH1004", "KH1003", "KH1002", "KH1001"), all.mDatas.mapNotNull { it.orderNo }.filter { it.startsWith("KH") })
        // A row's status and action button are joined into one string so each row's state is one
        // assertion.
        assertEquals("已申诉 查看申诉进度", Taps.row(all, "KH1006").let { text(it, R.id.txt_status) + " " + text(it, R.id.txt_opt) })
        assertEquals("待选择 选择大神", Taps.row(all, "KH1005").let { text(it, R.id.txt_status) + " " + text(it, R.id.txt_opt) })
        assertEquals("阿狸 进行中 确认完成", Taps.row(all, "KH1002").let { text(it, R.id.txt_host) + " " + text(it, R.id.txt_status) + " " + text(it, R.id.txt_opt) })
        Taps.row(all, "KH1006").findViewById<View>(R.id.txt_opt).performClick()
        val progress = AppHost.runUntil(ChatComplainProgressActivity::class.java)
        // The progress screen loads its answer asynchronously, so the text is polled.
        AppHost.waitFor("the answer") { text(progress.window.decorView, R.id.txt_ComplainResult) == "客服反馈：已核实，豆子已退回" }
    }

    @Test
    fun customerCancelsAWaitingOrderAndGetsTheBeansBack() {
        val detail = Taps.open(Taps.orderList("10001"), "KH1001")
        assertEquals("阿狸", text(detail.window.decorView, R.id.txt_host))
        // For the customer the left button cancels the waiting order.
        Taps.tap(detail, R.id.btn_opt_left)
        AppHost.waitFor("操作成功！") { AppHost.lastToast() == "操作成功！" }
        assertTrue(detail.isFinishing)
        // The cancelled order gets status 99 in the store.
        assertEquals(99, order("KH1001")["orderStatus"].asInt)
        assertEquals(130.0, beans("10001"), 0.0)
    }

    @Test
    fun companionAcceptsAnOrder() {
        val detail = Taps.open(Taps.orderList("20001", side = 1), "KH1001")
        // The companion side shows the customer's name with the accept and reject buttons.
        assertEquals(listOf("小明", "立即接单", "拒接"), listOf(R.id.txt_host, R.id.btn_opt_left, R.id.btn_opt_right).map { text(detail.window.decorView, it) })
        Taps.tap(detail, R.id.btn_opt_left)
        AppHost.waitFor("操作成功！") { AppHost.lastToast() == "操作成功！" }
        // Accepting sets status 13.
        assertEquals(13, order("KH1001")["orderStatus"].asInt)
    }

    @Test
    fun companionRejectsAndTheCustomerGetsTheBeansBack() {
        val detail = Taps.open(Taps.orderList("20001", side = 1), "KH1001")
        Taps.tap(detail, R.id.btn_opt_right)
        AppHost.waitFor("操作成功！") { AppHost.lastToast() == "操作成功！" }
        // Rejecting sets status 90 and refunds the customer just as a cancel does.
        assertEquals(90, order("KH1001")["orderStatus"].asInt)
        assertEquals(130.0, beans("10001"), 0.0)
    }

    @Test
    fun anOrderCancelledMeanwhileCannotBeAccepted() {
        val detail = Taps.open(Taps.orderList("20001", side = 1), "KH1001")
        // The store is changed before the tap, so the server already sees the order cancelled when
        // the accept arrives.
        order("KH1001").addProperty("orderStatus", 99) // the customer cancels on their phone
        Taps.tap(detail, R.id.btn_opt_left)
        AppHost.waitFor("the server's answer") { AppHost.lastToast() == "订单状态已变化，请刷新后再试" }
        // A refused action keeps the detail screen open.
        assertEquals(false, detail.isFinishing)
        assertEquals(99, order("KH1001")["orderStatus"].asInt)
    }

    @Test
    fun customerConfirmsDoneAndTheCompanionIsPaid() {
        val detail = Taps.open(Taps.orderList("10001"), "KH1002")
        assertEquals("确认完成", text(detail.window.decorView, R.id.btn_opt_left))
        Taps.tap(detail, R.id.btn_opt_left)
        AppHost.waitFor("操作成功！") { AppHost.lastToast() == "操作成功！" }
        assertEquals(21, order("KH1002")["orderStatus"].asInt)
        // Confirming sets status 21 and credits 20001's income to 100; ExchangeTest sees 40
        // seeded, so 60 is added.
        assertEquals(100.0, AppHost.server.store.find("users", "userCode", "20001")["pointCouponIncome"].asDouble, 0.0)
    }

    @Test
    fun customerReviewsAFinishedOrder() {
        val detail = Taps.open(Taps.orderList("10001"), "KH1003")
        val stars = detail.findViewById<View>(R.id.star_layout)
        // A touch at 70 percent of the star bar's width gives 4 stars, shown as 4分.
        val x = stars.width * 0.7f
        stars.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 1f, 0))
        assertEquals("4分", text(detail.window.decorView, R.id.txt_score))
        detail.findViewById<EditText>(R.id.txt_appraise).setText("打得很好")
        Taps.tap(detail, R.id.btn_opt_left)
        AppHost.waitFor("评价成功！") { AppHost.lastToast() == "评价成功！" }
        val order = order("KH1003")
        // Status, score and text are checked together after the review.
        assertEquals(listOf(30, 4, "打得很好"), listOf(order["orderStatus"].asInt, order["score"].asInt, order["evaluate"].asString))
    }

    @Test
    fun customerComplainsThenFollowsTheComplaint() {
        val list = Taps.orderList("10001")
        val detail = Taps.open(list, "KH1002")
        Taps.tap(detail, R.id.btn_opt_right)
        val complain = AppHost.runUntil(ChatComplainActivity::class.java)
        Taps.tap(complain, R.id.btn_complain_confirm)
        // An empty complaint is refused locally before any request.
        assertEquals("请输入申诉内容", AppHost.lastToast())
        complain.findViewById<EditText>(R.id.edit_complain_content).setText("大神迟到半小时")
        Taps.tap(complain, R.id.btn_complain_confirm)
        AppHost.waitFor("申诉成功") { AppHost.lastToast() == "申诉成功" }
        assertTrue(complain.isFinishing)
        // The complaint sets complainStatus to 1.
        assertEquals(1, order("KH1002")["complainStatus"].asInt)
        // The list reloads on the change and links the complaint's progress.
        AppHost.waitFor("the list again") { text(Taps.row(list, "KH1002"), R.id.txt_opt) == "查看申诉进度" }
        Taps.row(list, "KH1002").findViewById<View>(R.id.txt_opt).performClick()
        val progress = AppHost.runUntil(ChatComplainProgressActivity::class.java)
        AppHost.waitFor("the complaint") { text(progress.window.decorView, R.id.txt_complain_content) == "大神迟到半小时" }
        // With no answer yet the result line stays hidden.
        assertEquals(View.GONE, progress.findViewById<View>(R.id.txt_ComplainResult).visibility)
    }
}
