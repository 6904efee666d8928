/*
 * Opens the wallet and recharge screens for user 10001 and pays through a payment option picked by
 * name. Billing.payNext makes the next payment succeed; without it the payment fails and no
 * balance moves, so tests pay once unpaid, check nothing changed, then pay again after payNext.
 * After a paid recharge the success screen shows the credited amount and the store balance matches
 * it.
 */
package com.allevio.module_common_business.activity

import android.view.View
import android.widget.EditText
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_common_business.R
import kaihei.billing.Billing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Wallet balances, recharge: billing answers unpaid unless the test has the payer pay. */
@RunWith(RobolectricTestRunner::class)
class RechargeTest : AppTest() {

    @Test
    fun weChatRechargeCreditsTheBeansOnlyWhenPaid() {
        val wallet = Wallet.open("10001")
        assertEquals(listOf("100", "0"), listOf(Wallet.text(wallet, R.id.txt_balance_cash), Wallet.text(wallet, R.id.txt_balance_diamond)))
        val recharge = Wallet.recharge(wallet, diamonds = false)
        AppHost.installWeChat(null)
        Wallet.pay(recharge, "微信支付")
        // The unpaid WeChat attempt stays on the recharge screen and leaves the 100 beans.
        assertTrue(AppHost.current is ReChargeActivity)
        assertEquals(100.0, Wallet.balance("10001", "pointCouponBalance"), 0.0)

        Billing.payNext()
        Wallet.pay(recharge, "微信支付")
        val success = AppHost.runUntil(RechargeSuccessActivity::class.java)
        assertEquals("7.0 豆子", Wallet.text(success, R.id.txt_num))
        // The recharge credits 7 beans: 100 becomes 107.
        assertEquals(107.0, Wallet.balance("10001", "pointCouponBalance"), 0.0)
        success.findViewById<View>(R.id.btn_confirm).performClick()
        // Confirming the success screen returns to the recharge screen, which reloads its shown
        // balance.
        AppHost.waitFor("recharge balance") { Wallet.text(recharge, R.id.txt_recharge_num) == "107" }
    }

    @Test
    fun alipayRechargeOfDiamonds() {
        val recharge = Wallet.recharge(Wallet.open("10001"), diamonds = true)
        Wallet.pay(recharge, "支付宝")
        // An unpaid Alipay payment shows 充值失败 and diamonds stay at 0.
        assertEquals("充值失败", AppHost.lastToast())
        assertEquals(0.0, Wallet.balance("10001", "masonryBalance"), 0.0)

        Billing.payNext()
        Wallet.pay(recharge, "支付宝")
        assertEquals("700.0 钻石", Wallet.text(AppHost.runUntil(RechargeSuccessActivity::class.java), R.id.txt_num))
        assertEquals(700.0, Wallet.balance("10001", "masonryBalance"), 0.0)
    }

    @Test
    fun beansPayForDiamondsWithinTheirBalance() {
        val recharge = Wallet.recharge(Wallet.open("10001"), diamonds = true)
        val custom = recharge.findViewById<EditText>(R.id.edt_custom_num)
        custom.setText("0")
        Wallet.pay(recharge, "豆子兑换")
        // A custom amount of 0 is refused before paying.
        assertEquals("充值金额有误", AppHost.lastToast())
        custom.setText("140")
        Wallet.pay(recharge, "豆子兑换")
        // 140 beans exceed the balance of 100, so nothing is spent.
        assertEquals("豆子余额不足", AppHost.lastToast())
        assertEquals(100.0, Wallet.balance("10001", "pointCouponBalance"), 0.0)

        // The second preset amount is picked instead of the custom one.
        recharge.findViewById<android.support.v7.widget.RecyclerView>(R.id.rl_recharge).getChildAt(1).performClick()
        Wallet.pay(recharge, "豆子兑换")
        assertEquals("1400.0 钻石", Wallet.text(AppHost.runUntil(RechargeSuccessActivity::class.java), R.id.txt_num))
        // It costs 14 beans, 100 down to 86, for 1400 diamonds.
        assertEquals(listOf(86.0, 1400.0), listOf(Wallet.balance("10001", "pointCouponBalance"), Wallet.balance("10001", "masonryBalance")))
    }
}
