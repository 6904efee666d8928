/*
 * Opens the exchange screen for user 20001 and turns bean income into diamonds, reading the result
 * from the store. exchange types an amount, taps confirm and waits for a new toast, so each call
 * ends on the answer; an open screen can be passed in to try again on it.
 */
package com.allevio.module_common_business.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_common_business.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Bean income to diamonds. Nothing in the app opens the screen, so the test starts it. */
@RunWith(RobolectricTestRunner::class)
class ExchangeTest : AppTest() {

    private fun exchange(amount: String, screen: ExchangeActivity = open()): ExchangeActivity {
        screen.findViewById<EditText>(R.id.edt_exchange_num).setText(amount)
        // The toast count taken before the tap lets the wait tell a new toast from an earlier one,
        // even with the same text.
        val toasts = ShadowToast.shownToastCount()
        screen.findViewById<View>(R.id.btn_confrim).performClick()
        AppHost.waitFor("the answer") { ShadowToast.shownToastCount() > toasts }
        return screen
    }

    private fun open(): ExchangeActivity {
        AppHost.login("20001")
        return AppHost.launch(Intent(RuntimeEnvironment.getApplication(), ExchangeActivity::class.java)) as ExchangeActivity
    }

    @Test
    fun incomeBecomesDiamonds() {
        assertTrue(exchange("10").isFinishing)
        assertEquals("兑换成功", AppHost.lastToast())
        // Exchanging 10 lowers income from 40 to 30, and the diamond balance then reads 1000.
        assertEquals(listOf(30.0, 1000.0), listOf(Wallet.balance("20001", "pointCouponIncome"), Wallet.balance("20001", "masonryBalance")))
    }

    @Test
    fun emptyOrTooLargeAmountIsRefused() {
        val screen = exchange("")
        assertEquals("请输入要兑换的数量", AppHost.lastToast())
        // 50 is more than the 40 of income, so it is refused and income stays at 40.
        exchange("50", screen)
        assertEquals("豆子收益不足", AppHost.lastToast())
        assertEquals(40.0, Wallet.balance("20001", "pointCouponIncome"), 0.0)
    }
}
