/*
 * Binds a home-feed item to a tabbed chat-room section: a MagicIndicator title bar above a
 * WrapConentViewPager with six pages. On each bind it builds a FragmentPagerAdapter on the shared
 * child FragmentManager. It also builds a CommonNavigator whose titles switch pages on click, and
 * a line indicator that resizes the pager to the selected page's height. ViewPagerHelper.bind
 * joins indicator and pager last, after both have their adapters. The bound item itself is never
 * read.
 */
package com.allevio.module_main_home.viewbinder

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.allevio.module_common_business.widget.AdjustContentViewpager.ObjectAtPositionInterface
import com.allevio.module_common_business.widget.ChatIndicatorTitleView
import com.allevio.module_common_business.widget.WrapConentViewPager
import com.allevio.module_main_home.R
import com.allevio.module_main_home.entity.HomeTotalChatEntity
import com.allevio.module_main_home.fragment.MainChatListFragment

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * childSupport is the FragmentManager that hosts the page fragments, while mActivity supplies the
 * colors and the navigator's context.
 */
class MainChatItemViewBinder(activity: Activity, var childSupport: FragmentManager) : BaseItemViewBinder<HomeTotalChatEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) = RecyclerViewBaseViewHolder(
            inflater.inflate(R.layout.main_binder_chatroom, parent, false))

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: HomeTotalChatEntity) {

        val chatIndicator = getViewById(holder, R.id.chat_indicator) as MagicIndicator
        val vpChatRoom = getViewById(holder, R.id.vp_chat_room) as WrapConentViewPager

        // These six tab titles set the count for both adapters and for the offscreen limit.
        val list = mutableListOf("关注", "全部", "派单", "游戏", "FM", "娱乐")

        val fragments = arrayListOf<Fragment>()
        // Keeping every page alive leaves each page's view attached, so the height lookup in
        // onPageSelected can find it.
        vpChatRoom.offscreenPageLimit = list.size

        //内容适配器
        val pageAdapter = object : FragmentPagerAdapter(childSupport), ObjectAtPositionInterface {
            // Lets the custom pager fetch the object at a position, which goes through getItem and
            // so follows the same rule.
            override fun getObjectAtPosition(position: Int): Any {
                return getItem(position)
            }

            override fun getItem(position: Int): Fragment {
                // fragments starts empty and is not filled in this method, so each position falls
                // through to a new MainChatListFragment.
                return if (position < fragments.size) {
                    fragments[position]
                } else {
                    MainChatListFragment()
                }
            }

            override fun getCount(): Int {
                return list.size
            }
        }

        vpChatRoom.adapter = pageAdapter

        val navigator = CommonNavigator(mActivity)
        // Adjust mode spreads the six titles evenly across the full width instead of letting them
        // scroll.
        navigator.isAdjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                val simplePagerTitleView = ChatIndicatorTitleView(context)
                simplePagerTitleView.normalColor = ContextCompat.getColor(mActivity, R.color.color_extra_font)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(mActivity, R.color.main_blue)

                simplePagerTitleView.text = list[index]

                // Tapping a title selects its page, and the indicator then follows through the
                // binding below.
                simplePagerTitleView.setOnClickListener { vpChatRoom.currentItem = index }
                return simplePagerTitleView
            }

            override fun getCount() = list.size

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = object : LinePagerIndicator(context) {
                    override fun onPageSelected(position: Int) {
                        // Gives the pager an explicit height equal to the measured height of its
                        // child at that index, so selecting a short page shrinks the pager. The
                        // new params are LinearLayout ones, which assumes the pager sits in a
                        // LinearLayout.
                        super.onPageSelected(position)
                        //自适应高度
                        vpChatRoom.layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, vpChatRoom.getChildAt(position).measuredHeight)
                    }
                }
                indicator.setColors(ContextCompat.getColor(mActivity, R.color.main_blue))
                // Wrap-content mode makes the line as wide as the title text rather than the whole
                // tab.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
        }

        chatIndicator.navigator = navigator

        // Forwards pager scroll and selection events to the indicator, which is what triggers the
        // resizing in onPageSelected.
        ViewPagerHelper.bind(chatIndicator, vpChatRoom)


    }


}
