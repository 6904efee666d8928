package com.allevio.kaihei

import android.app.Activity
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.allevio.module_common_business.activity.OrderCenterActivity
import com.allevio.module_common_business.activity.OrderDetailActivity
import com.allevio.module_common_business.fragment.OrderSingleStatusFragment
import com.allevio.module_common_business.fragment.OrderTabFragment
import com.allevio.module_common_business.widget.RefreshListView
import com.allevio.module_main_home.withText
import org.robolectric.shadows.ShadowDialog

/** A user's taps the order tests share. */
object Taps {
    /** Signs the user in, starts the app and opens the main page's tab (0 首页 .. 3 我的). */
    fun openTab(userCode: String, tab: Int): MainHomepageActivity {
        AppHost.login(userCode)
        return startAtTab(tab)
    }

    fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        AppHost.run()
    }

    /** Taps the view showing the text in the newest dialog (a picker's 确定). */
    fun tapInDialog(text: String) {
        ShadowDialog.getLatestDialog().window!!.decorView.withText(text).performClick()
        AppHost.run()
    }

    /** The root view of the sheet the activity shows under the tag. */
    fun sheet(activity: FragmentActivity, tag: String): View {
        AppHost.waitFor("sheet $tag") { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).view!!
    }

    /** 我的 -> 订单, then the side (0 我的下单, 1 我的接单) and its status tab (0 全部 ..), once listed. */
    fun orderList(userCode: String, side: Int = 0, status: Int = 0): OrderSingleStatusFragment {
        tap(openTab(userCode, 3), R.id.ll_order)
        val centre = AppHost.runUntil(OrderCenterActivity::class.java)
        centre.findViewById<ViewPager>(R.id.vp_whole_order).currentItem = side
        AppHost.run()
        val pager = (centre.fragments[side] as OrderTabFragment).view!!.findViewById<ViewPager>(R.id.vp_order_status)
        pager.currentItem = status
        val list = (pager.adapter as FragmentPagerAdapter).getItem(status) as OrderSingleStatusFragment
        AppHost.waitFor("orders") { list.mDatas.isNotEmpty() }
        return list
    }

    /** The order's row, with every row laid out (the pager leaves the list little room). */
    fun row(list: OrderSingleStatusFragment, orderNo: String): View {
        val rows = list.view!!.findViewById<RefreshListView>(R.id.common_refresh_list).realListView
        AppHost.waitFor("row $orderNo") { rows.measure(0, 0); rows.layout(0, 0, 1080, rows.measuredHeight); rows.childCount == list.mDatas.size }
        return rows.getChildAt(list.mDatas.indexOfFirst { it.orderNo == orderNo })
    }

    /** The order's detail, opened from its row in the list. */
    fun open(list: OrderSingleStatusFragment, orderNo: String): OrderDetailActivity {
        row(list, orderNo).performClick()
        val detail = AppHost.runUntil(OrderDetailActivity::class.java)
        AppHost.waitFor("detail") { detail.findViewById<TextView>(R.id.txt_game_type).text.isNotEmpty() }
        return detail
    }
}
