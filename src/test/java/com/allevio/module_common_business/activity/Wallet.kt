package com.allevio.module_common_business.activity

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.MainHomepageActivity
import com.allevio.module_common_business.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps of the wallet tests. */
object Wallet {
    /** Signed in as userCode: start -> 我的 -> 我的钱包, with the balances shown. */
    fun open(userCode: String): MyWalletActivity {
        AppHost.login(userCode)
        AppHost.launchApp()
        val main = AppHost.runUntil(MainHomepageActivity::class.java)
        main.findViewById<RadioGroup>(com.allevio.kaihei.R.id.rg_main).getChildAt(3).performClick()
        AppHost.run()
        main.findViewById<View>(R.id.ll_wallet).performClick()
        val wallet = AppHost.runUntil(MyWalletActivity::class.java)
        AppHost.waitFor("balances") { text(wallet, R.id.txt_balance_cash).isNotEmpty() }
        return wallet
    }

    /** The wallet's 充值 button for beans or diamonds -> the recharge screen with its balance. */
    fun recharge(wallet: MyWalletActivity, diamonds: Boolean): ReChargeActivity {
        wallet.findViewById<View>(if (diamonds) R.id.txt_recharge_diamond else R.id.txt_recharge_cash).performClick()
        val recharge = AppHost.runUntil(ReChargeActivity::class.java)
        AppHost.waitFor("balance") { text(recharge, R.id.txt_recharge_num).isNotEmpty() }
        return recharge
    }

    /** 立即充值 -> the pay sheet; picks the channel named and taps 确认支付. */
    fun pay(recharge: ReChargeActivity, channel: String) {
        recharge.findViewById<View>(R.id.btn_confrim).performClick()
        val sheet = sheet(recharge, "recharge")
        val list = sheet.findViewById<RecyclerView>(R.id.rl_pay_method)
        AppHost.waitFor("channels") { row(list, channel) != null }
        row(list, channel)!!.performClick()
        sheet.findViewById<View>(R.id.btn_opt).performClick()
        AppHost.run(500)
    }

    fun sheet(activity: FragmentActivity, tag: String): View {
        AppHost.run()
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView
    }

    fun row(list: RecyclerView, text: String): View? = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in AppHost.texts(it) }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun balance(userCode: String, field: String): Double =
        AppHost.server.store.find("users", "userCode", userCode).get(field).asDouble

    /** WeChat on the device, signed by its maker as the OpenSDK checks, naming its pay entry. */
    fun installWeChat() {
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply {
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity")
                }
            }
        })
    }
}
