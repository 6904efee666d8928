/*
 * Builds one side of the order centre from its type argument: it picks a list of (title, status)
 * tabs, creates one OrderSingleStatusFragment per tab, and pages them in a ViewPager under a
 * MagicIndicator tab strip. The same tabs array supplies both the pages and the titles, so page i
 * and title i share a status. initData needs the fragment's view to exist, and it falls back to
 * type "1" when newInstance was not used.
 */
package com.allevio.module_common_business.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.R
import com.allevio.module_common_business.fragment.OrderSingleStatusFragment.Companion.STATUS_ALL
import com.allevio.module_common_business.fragment.OrderSingleStatusFragment.Companion.STATUS_CHOOSE
import com.allevio.module_common_business.fragment.OrderSingleStatusFragment.Companion.STATUS_FINISHED
import com.allevio.module_common_business.fragment.OrderSingleStatusFragment.Companion.STATUS_PROCESSING
import com.allevio.module_common_business.fragment.OrderSingleStatusFragment.Companion.STATUS_WAIT
import com.allevio.module_common_business.fragment.OrderSingleStatusFragment.Companion.STATUS_WAIT_EVALUATE
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.widget.ChatIndicatorTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * One side of the order centre, "1" my orders or "2" the orders I take, with one
 * OrderSingleStatusFragment per status tab.
 */
class OrderTabFragment : BaseKaiheiFragment() {

    companion object {
        const val TYPE = "type"

        /**
         * The type goes into the arguments Bundle so it is restored with the fragment and read
         * back in initData.
         */
        fun newInstance(type: String): OrderTabFragment {
            val args = Bundle()
            args.putSerializable(TYPE, type)
            val fragment = OrderTabFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.common_fragment_order_tab

    override fun initView(view: View?) {}

    override fun initData() {
        // A missing Bundle or key gives "1"; any value other than "1" gets the second tab set.
        val type = arguments?.getString(TYPE) ?: "1"
        // Only the ordering side has orders waiting for a companion to be chosen.
        val tabs = if (type == "1") {
            arrayOf("全部" to STATUS_ALL, "待选择" to STATUS_CHOOSE, "待接单" to STATUS_WAIT, "进行中" to STATUS_PROCESSING, "待评价" to STATUS_WAIT_EVALUATE)
        } else {
            arrayOf("全部" to STATUS_ALL, "待接单" to STATUS_WAIT, "进行中" to STATUS_PROCESSING, "已完成" to STATUS_FINISHED)
        }
        // Each child page is created once, up front and in tab order, so the adapter below only
        // hands out prebuilt fragments by position.
        val fragments = tabs.map { OrderSingleStatusFragment.newInstance(type, it.second) }
        // initData must run after the view is created; view!! throws a NullPointerException
        // otherwise.
        val pager = view!!.findViewById<ViewPager>(R.id.vp_order_status)
        // The child fragment manager keeps the pages nested in this fragment's lifecycle.
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size
        }
        val titles = tabs.map { it.first }.toTypedArray()
        val navigator = AppUtil.generateCommonNavigator(mActivityCtx, titles, object : AppUtil.OnTabTitleViewListener {
            override fun generateTitle(context: Context, index: Int): IPagerTitleView {
                return ChatIndicatorTitleView(context).apply {
                    normalColor = ContextCompat.getColor(context, R.color.color_extra_font)
                    selectedColor = ContextCompat.getColor(context, R.color.main_blue)
                    text = titles[index]
                    // A title tap moves the pager to that index; the binding below carries pager
                    // moves back to the titles.
                    setOnClickListener { pager.currentItem = index }
                }
            }
        })
        // Adjust mode makes the titles share the indicator's width instead of scrolling.
        navigator.isAdjustMode = true
        val indicator = view!!.findViewById<MagicIndicator>(R.id.tb_order_status)
        indicator.navigator = navigator
        // Passes the pager's scroll and selection to the indicator, which drives the fades in
        // ChatIndicatorTitleView.
        ViewPagerHelper.bind(indicator, pager)
    }

    override fun onFirstView() {}
}
