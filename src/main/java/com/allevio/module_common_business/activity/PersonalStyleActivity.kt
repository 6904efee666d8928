/*
 * Builds a screen of three tabs, each a PersonalStyleAllFragment created with type 0, 1 or 2,
 * paged by a ViewPager that is linked to the tab layout. Selecting a page calls that fragment's
 * onResume directly, and pull-to-refresh reloads only the visible fragment.
 */
package com.allevio.module_common_business.activity

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.widget.LinearLayout

import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.fragment.PersonalStyleAllFragment
import kotlinx.android.synthetic.main.common_activity_personal_style.*

class PersonalStyleActivity : BaseKaiheiActivity() {
	// Read by page position in getPageTitle, so it needs at least as many entries as mFragments.
	private val mTitles = arrayOf("全部", "已拥有", "当前装扮")
	private val mFragments = ArrayList<Fragment>()
	override fun getLayoutId(): Int {
		return R.layout.common_activity_personal_style
	}

	override fun initView() {
		left_btn.setOnClickListener {
			finish()
		}
		// The cast assumes the tab layout's first child is the LinearLayout that holds the tab
		// views.
		val tabStrip = tab_layout.getChildAt(0) as LinearLayout
		// 设置分割线的样式
		tabStrip.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
		// 设置分割线的drawable
		tabStrip.dividerDrawable = ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical)
		// 设置分割线之间的padding
		tabStrip.dividerPadding = 50
		mFragments.add(PersonalStyleAllFragment.newInstance().setType(0))
		mFragments.add(PersonalStyleAllFragment.newInstance().setType(1))
		mFragments.add(PersonalStyleAllFragment.newInstance().setType(2))
		// With three pages, a limit of 3 keeps every fragment alive across tab switches.
		m_view_pager.offscreenPageLimit = 3
		m_view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
			override fun getItem(position: Int): Fragment {
				return mFragments[position]
			}

			override fun getCount(): Int {
				return mFragments.size
			}

			override fun getPageTitle(position: Int): CharSequence? {
				return mTitles[position]
			}
		}
		tab_layout.setupWithViewPager(m_view_pager)
		m_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) {

			}

			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

			}

			override fun onPageSelected(position: Int) {
				(mFragments[position]).onResume()
			}
		})

		// The refresh indicator is ended after 1000 ms, whatever loadData does.
		root_layout.setOnRefreshListener {
			it.finishRefresh(1000)
			(mFragments[m_view_pager.currentItem] as PersonalStyleAllFragment).loadData()
		}
	}

	override fun initData() {

	}
}
