/*
 * Tab title view for a MagicIndicator navigator that marks the selected tab by swapping a stroked
 * blue background for a solid one. While the pager scrolls, the indicator calls onLeave and
 * onEnter with a fraction from 0 to 1, and the text colour is blended between the mSelectedColor
 * and mNormalColor fields inherited from SimplePagerTitleView. onSelected and onDeselected then
 * set the background once a page settles.
 */
package com.allevio.module_common_business.widget.indicator

import android.content.Context
import android.util.TypedValue

import com.dratavia.basiclib.utils.DisplayUtil
import com.allevio.module_common_business.R

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class TopTabItemView(context: Context) : SimplePagerTitleView(context) {
    var mNormalTextSize = 20
    var mSelectedTextSize = 20

    init {
        // Tabs start with the stroked background, so they look unselected before the first
        // onSelected or onDeselected call.
        this.setBackgroundResource(R.drawable.bg_squre_stroke_blue)
        mNormalTextSize = 20
        mSelectedTextSize = 20
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        // The colour is blended channel by channel: leavePercent 0 keeps mSelectedColor, 1 reaches
        // mNormalColor, and 0.5 gives the midpoint of each ARGB channel.
        val color = ArgbEvaluatorHolder.eval(leavePercent, mSelectedColor, mNormalColor)
        setTextColor(color)
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        val color = ArgbEvaluatorHolder.eval(enterPercent, mNormalColor, mSelectedColor)
        setTextColor(color)
    }

    override fun onSelected(index: Int, totalCount: Int) {
        // Both states use 13sp converted to pixels, so the size stays the same across selection
        // and only the background and colour differ.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(context, 13f).toFloat())
        this.setBackgroundResource(R.drawable.bg_squre_solid_blue)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(context, 13f).toFloat())
        this.setBackgroundResource(R.drawable.bg_squre_stroke_blue)
    }
}
