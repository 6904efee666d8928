package com.allevio.module_chat_room

import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.kaihei.R
import com.allevio.kaihei.Taps
import com.allevio.module_common_business.widget.RefreshListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J37: a quick order from the 大神 tab, and picking a companion who grabbed it. */
@RunWith(RobolectricTestRunner::class)
class QuickOrderTest : AppTest() {

    @Test
    fun quickOrderThenPickACompanionWhoGrabbedIt() {
        val main = Taps.openTab("u10001", 1)
        Taps.tap(main, R.id.txt_quick_order)
        val form = AppHost.runUntil(ChatFastOrderActivity::class.java)
        AppHost.waitFor("games") { form.mCurrentService != null }
        Taps.tap(form, R.id.btn_order)
        assertEquals("请选择服务时间", AppHost.lastToast())
        Taps.tap(form, R.id.rl_time)
        Taps.tapInDialog("确定")
        Taps.tap(form, R.id.btn_order)
        val choose = AppHost.runUntil(ChatFastOrderChooseActivity::class.java)
        val order = AppHost.server.store.find("orders", "orderNo", choose.orderNo)
        assertEquals(listOf(10, 1, "王者荣耀", "不限"), listOf(order["orderStatus"].asInt, order["gameId"].asInt, order["gameName"].asString, order["gameLevel"].asString))
        // 阿狸 grabs it in her grab centre; the list is polled every other second.
        order.getAsJsonArray("applicants").add(20001)
        AppHost.waitFor("the companion who grabbed it") { choose.mDatas.size == 1 }
        Taps.tapRow(choose.findViewById<RefreshListView>(R.id.rl_senior).realListView, 0)
        val sheet = Taps.sheet(choose, "quickorder")
        assertEquals("阿狸", sheet.findViewById<TextView>(R.id.txt_nickname).text.toString())
        sheet.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        AppHost.waitFor("下单成功!") { AppHost.lastToast() == "下单成功!" }
        AppHost.run()
        assertTrue(choose.isFinishing)
        assertEquals(listOf(11, "u20001", 20), listOf(order["orderStatus"].asInt, order["playerCode"].asString, order["totalPrice"].asInt))
        assertEquals(80.0, AppHost.server.store.find("users", "userCode", "u10001")["pointCouponBalance"].asDouble, 0.0)
    }
}
