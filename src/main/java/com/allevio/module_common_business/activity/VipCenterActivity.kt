/*
 * Hosts a screen whose two tab titles switch between two SingleVipFragment instances in one
 * container. At setup, initFragments fills mFragments. It reuses any fragment the fragment manager
 * already holds under the tag "0" or "1", and otherwise creates one whose type argument is chosen
 * by index. initTab then builds the tab strip. Each title click, like the startup call, first
 * passes the index to mFragmentContainerHelper so the indicator line moves, then calls switchPages
 * to show the matching fragment. mFragments must be filled before any switchPages call.
 */
package com.allevio.module_common_business.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.ImageView

import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.widget.ChatIndicatorTitleView

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class VipCenterActivity : BaseKaiheiActivity() {

    /**
     * Its size sets both the number of tabs and the number of fragments created, and titles[i]
     * always lines up with mFragments[i].
     */
    val titles = arrayOf("VIP", "爵位")

    private val mFragments = ArrayList<Fragment>()

    override fun initData() {
        initFragments()
        initTab()
        mFragmentContainerHelper.handlePageSelected(0)
        switchPages(0)
    }

    override fun getLayoutId(): Int = R.layout.common_activity_center

    override fun initView() {
        findViewById<ImageView>(R.id.left_btn).setOnClickListener {
            finish()
        }
    }

    internal val mFragmentContainerHelper = FragmentContainerHelper()

    /**
     * Hides every other fragment that is already added, then shows the target or adds it for the
     * first time, all in one transaction. Example: the first switch from 0 to 1 hides fragment 0
     * and adds fragment 1 tagged "1"; switching back later shows fragment 0 again without
     * recreating it.
     */
    internal fun switchPages(index: Int) {
        val tx = supportFragmentManager.beginTransaction()
        for (i in 0 until mFragments.size) {
            if (i == index) {
                continue
            }
            val fragment = mFragments[i]
            if (fragment!!.isAdded) {
                tx.hide(fragment)
            }
        }

        val fragment = mFragments[index]

        if (fragment!!.isAdded) {
            tx.show(fragment)
        } else {
            // The tag must be the index string, because initFragments looks fragments up by that
            // same tag after the activity is recreated.
            tx.add(R.id.fragment_container, fragment, index.toString())
        }
        // Unlike commit, this does not throw if the activity state is already saved, though the
        // change can then be lost on restore.
        tx.commitAllowingStateLoss()
    }

    private fun initFragments() {
        val length = titles.size
        for (i in 0 until length) {
            // Reusing a fragment the manager restored keeps a second copy from being added on top
            // of it in the same container.
            val restored = supportFragmentManager.findFragmentByTag(i.toString())
            if (restored != null) {
                mFragments.add(restored)
                continue
            }
            val vipFragment = SingleVipFragment()
            val bundle = Bundle()
            if (i == 0) {
                bundle.putString(SingleVipFragment.TYPE, SingleVipFragment.TYPE_VIP)
            } else {
                bundle.putString(SingleVipFragment.TYPE, SingleVipFragment.TYPE_JUEWEI)
            }
            vipFragment.arguments = bundle
            mFragments.add(vipFragment)
        }
    }

    private fun initTab() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ChatIndicatorTitleView(context)

                // Both colours are the same, so the title text never changes on selection; only
                // the line indicator marks the current tab.
                titleView.normalColor = ContextCompat.getColor(this@VipCenterActivity, R.color.white_color)
                titleView.selectedColor = ContextCompat.getColor(this@VipCenterActivity, R.color.white_color)
                titleView.text = titles[index]
                titleView.setOnClickListener {
                    mFragmentContainerHelper.handlePageSelected(index)
                    switchPages(index)
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = object : LinePagerIndicator(context) {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                    }
                }
                indicator.setColors(ContextCompat.getColor(this@VipCenterActivity, R.color.color_white))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
        }

        val magicIndicator = findViewById<MagicIndicator>(R.id.tb_vip)
        magicIndicator.navigator = commonNavigator
        mFragmentContainerHelper.attachMagicIndicator(findViewById(R.id.tb_vip))
    }
}
