/*
 * Shows the user's orders in two pager tabs, titled "我的下单" and "我的接单", with a tab indicator above
 * the pager. initData builds it all: a fragment list, a pager adapter that reads that list, and a
 * navigator whose tab count comes from a separate title list. ViewPagerHelper.bind keeps the
 * indicator in step with paging, and clicking a title moves the pager to that index. Fragments and
 * titles are matched only by position, so a new tab needs an entry in both lists.
 */
package com.allevio.module_common_business.activity

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.fragment.OrderTabFragment
import com.allevio.module_common_business.widget.AdjustContentViewpager.ObjectAtPositionInterface
import com.allevio.module_common_business.widget.indicator.TopTabItemView

import kotlinx.android.synthetic.main.common_activity_order_center.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

@Route(path = "/common/order/center")
class OrderCenterActivity : BaseKaiheiActivity() {
    /**
     * The adapter reads this list on every getItem/getCount call, so list order sets the tab
     * order. Both entries are added before the adapter is attached to the pager.
     */
    val fragments = arrayListOf<Fragment>()
    private lateinit var fragmentAdapter: FragmentPagerAdapter
    override fun initData() {
        initIndicator()
    }

    private fun initIndicator() {
        // "1" goes with the first title and "2" with the second, matched by index.
        fragments.add(OrderTabFragment.newInstance("1"))
        fragments.add(OrderTabFragment.newInstance("2"))
        fragmentAdapter =
            object : FragmentPagerAdapter(supportFragmentManager), ObjectAtPositionInterface {
                override fun getObjectAtPosition(position: Int): Any {
                    return getItem(position)
                }

                // Returns the instances built above instead of creating new ones, so each tab
                // keeps one fragment object.
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return fragments.size
                }

            }
        val list = mutableListOf("我的下单", "我的接单")
        // A limit equal to the tab count (2) keeps every page alive instead of destroying
        // off-screen ones.
        vp_whole_order.offscreenPageLimit = list.size
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the titles to share the navigator's width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = object : LinePagerIndicator(context) {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                    }
                }
                indicator.setColors(ContextCompat.getColor(this@OrderCenterActivity, R.color.main_blue))
                // The line is as wide as the title's content, not the whole tab.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val topTabItemView = TopTabItemView(context)
                // Unselected titles are blue and the selected title is white.
                topTabItemView.setNormalColor(
                    ContextCompat.getColor(
                        this@OrderCenterActivity,
                        R.color.main_blue
                    )
                )
                topTabItemView.setSelectedColor(
                    ContextCompat.getColor(
                        this@OrderCenterActivity,
                        R.color.color_white
                    )
                )
                topTabItemView.text = list[index]

                // Clicking a title only changes the pager page; the binding then updates the
                // indicator.
                topTabItemView.setOnClickListener { vp_whole_order.currentItem = index }
                return topTabItemView
            }

        }
        // This indicator is the layout view from the synthetic import, not the line indicator made
        // in getIndicator.
        indicator.navigator = commonNavigator
        ViewPagerHelper.bind(indicator, vp_whole_order)
        // The adapter is attached last, after the navigator and the binding are set up.
        vp_whole_order.adapter = fragmentAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_order_center
    }

    override fun initView() {
        setTitleText("订单中心")
    }
}
