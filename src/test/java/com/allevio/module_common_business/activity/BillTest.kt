/*
 * Opens the bill list from two entry points and reads each row as the list of its texts. rows
 * takes every laid-out child of the list and drops those without text, so a row's first entry is
 * the bill kind and its last the amount. From the recharge screen the list shows all kinds until
 * the type sheet filters it; the wallet's cash card opens it as income details.
 */
package com.allevio.module_common_business.activity

import android.view.View
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_common_business.R
import com.allevio.module_common_business.widget.RefreshListView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Bills of an account, filtered by kind; income details from the wallet's cards. */
@RunWith(RobolectricTestRunner::class)
class BillTest : AppTest() {

    private fun rows(bills: BillActivity): List<List<String>> {
        val list = bills.findViewById<RefreshListView>(R.id.rl_bill).realListView
        return (0 until list.childCount).map { AppHost.texts(list.getChildAt(it)) }.filter { it.isNotEmpty() }
    }

    @Test
    fun rechargeScreenBillsNewestFirstAndByKind() {
        val recharge = Wallet.recharge(Wallet.open("10001"), diamonds = false)
        recharge.findViewById<View>(R.id.tv_common_top_right).performClick()
        val bills = AppHost.runUntil(BillActivity::class.java)
        AppHost.waitFor("bills") { rows(bills).size == 2 }
        // Newest first: the -40 order payment comes before the +140 recharge.
        assertEquals(listOf("订单支付", "-40.0", "豆子充值", "+140.0"), rows(bills).flatMap { listOf(it[0], it.last()) })

        bills.findViewById<View>(R.id.ll_choose).performClick()
        val sheet = Wallet.sheet(bills, "type")
        // Picking 充值 in the type sheet leaves the one recharge bill and becomes the title.
        Wallet.row(sheet.findViewById(R.id.rl_bill_type), "充值")!!.performClick()
        AppHost.waitFor("recharges only") { rows(bills).size == 1 }
        assertEquals("+140.0", rows(bills)[0].last())
        assertEquals("充值", Wallet.text(bills, R.id.common_top_title))
    }

    @Test
    fun walletCardShowsIncomeDetails() {
        Wallet.open("20001").findViewById<View>(R.id.cl_cash).performClick()
        val bills = AppHost.runUntil(BillActivity::class.java)
        AppHost.waitFor("income") { rows(bills).size == 2 }
        // The two income entries add up to 40, the income ExchangeTest reads for 20001.
        assertEquals(listOf("+25.0", "+15.0"), rows(bills).map { it.last() })
        // Income details hide the arrow, so no type filter is offered.
        assertEquals(listOf("收益明细", View.GONE), listOf(Wallet.text(bills, R.id.common_top_title), bills.findViewById<View>(R.id.img_arrow).visibility))
    }
}
