/*
 * Builds a three-tab screen in which a ViewPager shows attention, fans and visitor lists, each a
 * SingleTypeAttentionListFragment, under an indicator bar that uses the titles array. initData
 * calls bindTab, which fills the fragments list, builds the adapter and indicator, links both to
 * the pager and then picks the starting page from the intent. Index 0, 1 and 2 mean the same tab
 * in the fragments list, in titles and in the page-change handler, so all three must be changed
 * together.
 */
package com.allevio.module_common_business.activity

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager

import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.fragment.SingleTypeAttentionListFragment
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.widget.AdjustContentViewpager.ObjectAtPositionInterface
import com.allevio.module_common_business.widget.ChatIndicatorTitleView

import kotlinx.android.synthetic.main.common_activity_attention_list.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class AttentionListActivity : BaseKaiheiActivity() {
    /**
     * Set only in bindTab, so it must not be read before initData has run.
     */
    lateinit var fragmentAdapter: FragmentPagerAdapter

    val fragments = arrayListOf<Fragment>()
    val titles =
        arrayOf("关注", "粉丝", "谁看过我")   // 用数组来装载每一个tab的文字，方便给标题赋值

    override fun initData() {
        bindTab()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_attention_list
    }

    override fun initView() {
        setTitleText("关注")
    }

    /**
     * Appends to fragments each time it runs, so it must be called only once or the tabs would
     * repeat.
     */
    private fun bindTab() {
        fragments.add(
            SingleTypeAttentionListFragment.newInstance(
                SingleTypeAttentionListFragment.TYPE_ATTENTION
            )
        )
        fragments.add(
            SingleTypeAttentionListFragment.newInstance(
                SingleTypeAttentionListFragment.TYPE_FANS
            )
        )
        fragments.add(
            SingleTypeAttentionListFragment.newInstance(
                SingleTypeAttentionListFragment.TYPE_VISITOR
            )
        )

        // Missing extra gives 0, the attention tab; ViewPager clamps an out-of-range value to the
        // nearest page.
        val type = intentDelegate.getIntExtra("type", 0)

        fragmentAdapter = object : FragmentPagerAdapter(supportFragmentManager),
            ObjectAtPositionInterface {
            // Returns the same fragment instance the pager shows at that position.
            override fun getObjectAtPosition(position: Int): Any {
                return getItem(position)
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        val commonNavigator1 =
            AppUtil.generateCommonNavigator(this, titles, object : AppUtil.OnTabTitleViewListener {
                override fun generateTitle(context: Context, index: Int): IPagerTitleView {
                    return ChatIndicatorTitleView(context).apply {
                        normalColor = ContextCompat.getColor(
                            this@AttentionListActivity,
                            R.color.color_extra_font
                        )
                        selectedColor =
                            ContextCompat.getColor(this@AttentionListActivity, R.color.main_blue)
                        text = titles[index]
                        // Tapping a title moves the pager to that index; ViewPagerHelper.bind
                        // below keeps the indicator following swipes.
                        setOnClickListener {
                            vp_attention.currentItem = index
                        }
                    }
                }
            })


        commonNavigator1.setAdjustMode(true)
        tb_cate.navigator = commonNavigator1

        tb_cate.let {
            ViewPagerHelper.bind(it, vp_attention)
        }

        // Registered before the adapter and start page are set, so a nonzero starting type also
        // updates the title that initView set.
        vp_attention.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the screen title equal to the selected tab; positions other than 0 to 2 leave
            // it unchanged.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> setTitleText("关注")
                    1 -> setTitleText("粉丝")
                    2 -> setTitleText("谁看过我")
                }
            }
        })

        vp_attention.adapter = fragmentAdapter
        vp_attention.currentItem = type
    }


}
