/*
 * Drives the wallet screens in Robolectric tests, in the order open, recharge, pay. open signs a
 * user in, opens tab 3, taps the wallet row and returns the wallet once its balances have loaded.
 * recharge taps one of the wallet's two recharge buttons and returns the recharge screen. pay
 * confirms, finds the pay sheet shown as a dialog fragment, picks a channel row and confirms, then
 * waits for a toast or a new screen. balance reads a user's numeric field straight from the fake
 * server's store.
 */
package com.allevio.module_common_business.activity

import android.app.Activity
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.startAtTab
import com.allevio.kaihei.tap
import com.allevio.kaihei.wxapi.WXPayEntryActivity
import com.allevio.module_common_business.R
import org.robolectric.shadows.ShadowToast

/** Steps of the wallet tests. */
object Wallet {
    /** Signed in as userCode: start -> 我的 -> 我的钱包, with the balances shown. */
    fun open(userCode: String): MyWalletActivity {
        AppHost.login(userCode)
        startAtTab(3).tap(R.id.ll_wallet)
        val wallet = AppHost.runUntil(MyWalletActivity::class.java)
        // A non-empty cash balance text is the sign that the balances have arrived.
        AppHost.waitFor("balances") { text(wallet, R.id.txt_balance_cash).isNotEmpty() }
        return wallet
    }

    /** The wallet's 充值 button for beans or diamonds -> the recharge screen with its balance. */
    fun recharge(wallet: MyWalletActivity, diamonds: Boolean): ReChargeActivity {
        // true taps the diamond recharge button and false taps the cash one.
        wallet.findViewById<View>(if (diamonds) R.id.txt_recharge_diamond else R.id.txt_recharge_cash).performClick()
        val recharge = AppHost.runUntil(ReChargeActivity::class.java)
        AppHost.waitFor("balance") { text(recharge, R.id.txt_recharge_num).isNotEmpty() }
        return recharge
    }

    /** 立即充值 -> the pay sheet; picks the channel named and taps 确认支付. */
    fun pay(recharge: ReChargeActivity, channel: String) {
        recharge.findViewById<View>(R.id.btn_confrim).performClick()
        // The pay sheet is the dialog fragment tagged "recharge".
        val sheet = sheet(recharge, "recharge")
        val list = sheet.findViewById<RecyclerView>(R.id.rl_pay_method)
        // The channel rows fill in later, so the lookup is repeated until one matches. That makes
        // the !! on the next line hold.
        AppHost.waitFor("channels") { row(list, channel) != null }
        row(list, channel)!!.performClick()
        // Both counts are taken before confirming, so the wait below reacts only to toasts and
        // screens that come after the tap.
        val toasts = ShadowToast.shownToastCount()
        val screens = AppHost.activities.size
        sheet.findViewById<View>(R.id.btn_opt).performClick()
        AppHost.waitFor("the payment's answer") {
            // Either outcome ends the wait: a failed payment shows only a toast, and a started one
            // opens a pay or success screen.
            ShadowToast.shownToastCount() > toasts || AppHost.activities.drop(screens).any { it is WXPayEntryActivity || it is RechargeSuccessActivity }
        }
    }

    fun sheet(activity: FragmentActivity, tag: String): View {
        // Pending work runs first, so the dialog fragment added by the preceding click is present
        // before the tag lookup.
        AppHost.run()
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView
    }

    /**
     * Only attached child views are searched, so a row scrolled out of the list is not found and
     * the result is null.
     */
    fun row(list: RecyclerView, text: String): View? = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in AppHost.texts(it) }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun balance(userCode: String, field: String): Double =
        AppHost.server.store.find("users", "userCode", userCode).get(field).asDouble
}
