package com.allevio.module_chat_room

import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.kaihei.R
import com.allevio.kaihei.Taps
import com.allevio.module_common_business.activity.MyTicketActivity
import com.allevio.module_common_business.activity.MyWalletActivity
import com.allevio.module_common_business.widget.RefreshListView
import com.allevio.module_main_home.tapRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An order for a companion's skill, paid with beans; coupons. */
@RunWith(RobolectricTestRunner::class)
class RegularOrderTest : AppTest() {

    @Test
    fun myUsableCouponsFromTheWallet() {
        Taps.tap(Taps.openTab("10001", 3), R.id.ll_wallet)
        Taps.tap(AppHost.runUntil(MyWalletActivity::class.java), R.id.rl_ticket)
        val tickets = AppHost.runUntil(MyTicketActivity::class.java)
        // The used and the expired coupon are left out.
        AppHost.waitFor("coupons") { tickets.mDatas.map { it.couponName } == listOf("新人券") }
        // Outside an order a tap chooses nothing.
        tickets.findViewById<RefreshListView>(R.id.rl_discount).realListView.tapRow(0)
        assertTrue(!tickets.isFinishing)
    }
}
