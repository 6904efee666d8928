/*
 * Shows the stored user's name and avatar, then builds a two-page ViewPager of profile and
 * dynamics fragments for that uid, with a tab bar whose titles switch pages. titles and fragments
 * must stay in the same order, since tab index i selects page i.
 */
package com.allevio.module_common_business.activity

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import com.bumptech.glide.request.RequestOptions
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.loadCustomCirclePotrait
import com.allevio.module_common_business.R
import com.allevio.module_common_business.fragment.MyDetailFragment
import com.allevio.module_common_business.fragment.MyDynamicFragment
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.widget.ChatIndicatorTitleView
import kotlinx.android.synthetic.main.common_activity_my_detail.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 个人资料: the signed-in user's own page, read from the stored user, with the 资料 and 动态 tabs.
 */
class MyDetailActivity : BaseKaiheiActivity() {
    val fragments = arrayListOf<Fragment>()
    val titles = arrayOf("资料", "动态")

    override fun getLayoutId(): Int = R.layout.common_activity_my_detail

    override fun initView() {
        setTitleText("个人资料")
    }

    override fun initData() {
        val user = UserInfoManager.INSTANCE.readUserVo()
        txt_nickname.text = user?.userName
        img_potrait.loadCustomCirclePotrait(this, user?.userHeaderPic, RequestOptions()
            .placeholder(R.drawable.icon_user_potrait)
            .error(R.drawable.icon_user_potrait))
        // With no stored user, both pages are built for uid 0.
        val uid = user?.uid ?: 0
        fragments.add(MyDetailFragment.newInstance(uid))
        fragments.add(MyDynamicFragment.newInstance(uid))
        // The pager reads its pages from fragments, which is filled just above before the adapter
        // is attached, so getCount is 2 from the start.
        vp_detail.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size
        }
        val navigator = AppUtil.generateCommonNavigator(this, titles, object : AppUtil.OnTabTitleViewListener {
            override fun generateTitle(context: Context, index: Int): IPagerTitleView {
                return ChatIndicatorTitleView(context).apply {
                    normalColor = ContextCompat.getColor(context, R.color.color_extra_font)
                    selectedColor = ContextCompat.getColor(context, R.color.main_blue)
                    text = titles[index]
                    // A tab tap moves the pager. ViewPagerHelper.bind below keeps the indicator in
                    // step when the user swipes instead.
                    setOnClickListener { vp_detail.currentItem = index }
                }
            }
        })
        // Adjust mode spreads the two titles over the whole bar width instead of letting them
        // scroll.
        navigator.isAdjustMode = true
        tb_detail.navigator = navigator
        ViewPagerHelper.bind(tb_detail, vp_detail)
    }
}
