/*
 * Shows a bottom sheet with two tabs, each a BottomGoldGuardFragment for the gold list or the
 * normal list of one room. newInstance packs the user string, gold flag, room id and both list
 * strings into the fragment arguments. When the view first appears, bindTab reads them back and
 * builds the two child fragments into the shared fragments list. It then wires that list to a
 * FragmentPagerAdapter and to a MagicIndicator navigator bound to the vp_guard pager. Tab index i
 * and pager page i both point at fragments[i], so the title order must match the add order.
 * onEvent closes the sheet when any of three chat events arrives.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.fragment.BaseBottomFragment
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.widget.AdjustContentViewpager.ObjectAtPositionInterface
import com.allevio.module_common_business.widget.ChatIndicatorTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class BottomGuardFragment : BaseBottomFragment() {
    /**
     * These strings are the bundle keys shared by newInstance and bindTab; the setters are
     * private, so only the companion can change them, and its init block writes back the same
     * values.
     */
    companion object {
        var ISGOLD: String = "isGold"
            private set
        var USERCODES: String = "user_codes"
            private set
        var ROOMID: String = "roomId"
            private set
        var GOLDLIST: String = "goldList"
            private set
        var NORMALLIST: String = "normalList"
            private set

        /**
         * Arguments go into a Bundle rather than constructor fields, so the values are still there
         * when the system recreates the fragment.
         */
        fun newInstance(
            isGold: Boolean,
            roomUser: String,
            roomId: Int,
            goldList: String,
            normalList: String
        ): BottomGuardFragment {
            var fragment = BottomGuardFragment()
            var bundle = Bundle()
            bundle.putBoolean(ISGOLD, isGold)
            bundle.putString(USERCODES, roomUser)
            bundle.putInt(ROOMID, roomId)
            bundle.putString(GOLDLIST, goldList)
            bundle.putString(NORMALLIST, normalList)
            fragment.arguments = bundle
            return fragment
        }

        init {
            ISGOLD = "isGold"
            USERCODES = "user_codes"
            ROOMID = "roomId"
            GOLDLIST = "goldList"
            NORMALLIST = "normalList"
        }
    }

    /**
     * Assigned only inside bindTab, and only when mContext is non-null; reading it before that
     * throws.
     */
    lateinit var fragmentAdapter: FragmentPagerAdapter
    private var roomId = 0
    /**
     * Page order follows insertion order: index 0 is the gold list and index 1 is the normal list,
     * matching titleList.
     */
    val fragments = ArrayList<Fragment>()
    override fun getLayoutId(): Int {
        return R.layout.chat_dialog_bottom_guard
    }

    override fun initView(mainView: View?) {

    }

    override fun onFirstView() {
        bindTab()
    }

    private fun bindTab() {
        // Missing arguments fall back to an empty string, false or 0, so the child fragments
        // always get non-null values.
        var goldListStr = arguments?.getString(GOLDLIST) ?: ""
        var normalListStr = arguments?.getString(NORMALLIST) ?: ""
        var isgold = arguments?.getBoolean(ISGOLD) ?: false
        var userStr = arguments?.getString(USERCODES) ?: ""
        roomId = arguments?.getInt(ROOMID, 0) ?: 0
        // Both pages share the gold flag, user string and room id; only the type constant and the
        // list string differ.
        fragments.add(
            BottomGoldGuardFragment.newInstance(
                isgold,
                userStr,
                BottomGoldGuardFragment.TYPE_GOLD,
                goldListStr,
                roomId
            )
        )
        fragments.add(
            BottomGoldGuardFragment.newInstance(
                isgold,
                userStr,
                BottomGoldGuardFragment.TYPE_NORMAL,
                normalListStr,
                roomId
            )
        )

        mContext?.apply {
            val titleList = arrayOf("黄金守护", "守护团")
            // getItem, getCount and getObjectAtPosition all read the same fragments list, so the
            // pager and anything asking through ObjectAtPositionInterface see the same instances.
            fragmentAdapter =
                object : FragmentPagerAdapter(childFragmentManager),
                    ObjectAtPositionInterface {
                    override fun getObjectAtPosition(position: Int): Any {
                        return getItem(position);
                    }

                    override fun getItem(position: Int): Fragment {
                        return fragments[position]
                    }

                    override fun getCount(): Int {
                        return fragments.size
                    }
                }

            // commonNavigator is null when no activity is attached, and the !! below would then
            // throw.
            val commonNavigator = activity?.let {
                AppUtil.generateCommonNavigator(it, titleList, object :
                    AppUtil.OnTabTitleViewListener {
                    override fun generateTitle(context: Context, index: Int): IPagerTitleView {
                        val titleView = ChatIndicatorTitleView(context)
                        activity?.run {
                            titleView.setNormalColor(ContextCompat.getColor(this, com.allevio.module_common_business.R.color.color_extra_font))
                            titleView.setSelectedColor(
                                ContextCompat.getColor(
                                    this,
                                    com.allevio.module_common_business.R.color.main_blue
                                )
                            )
                        }
                        titleView.text = titleList[index]
                        // Tapping a title moves the pager to that tab's index; for example,
                        // tapping index 1 shows the normal list.
                        titleView.setOnClickListener { view!!.findViewById<ViewPager>(R.id.vp_guard).currentItem = index }
                        return titleView
                    }
                })
            }
            commonNavigator!!.setAdjustMode(false)
            val indicator = getRootView()?.findViewById<MagicIndicator>(R.id.indicator_guard)
            val viewPager = getRootView()?.findViewById<ViewPager>(R.id.vp_guard)
            // A limit of 2 covers both pages, so neither child fragment is torn down while the
            // user swipes between them.
            viewPager?.offscreenPageLimit = 2
            indicator?.navigator = commonNavigator
            // The indicator is bound to the pager before the adapter is set.
            ViewPagerHelper.bind(indicator, viewPager)
            viewPager?.adapter = fragmentAdapter
        }
    }

    /**
     * Opening the gift board or quitting either guard list closes this sheet.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            EventConfig.CHAT_OPEN_GIFT_BOARD -> {
                dismiss()
            }
            EventConfig.CHAT_QUIT_GOLD_WAIT_LIST -> {
                dismiss()
            }
            EventConfig.CHAT_QUIT_NORMAL_LIST -> {
                dismiss()
            }
        }
    }
}
