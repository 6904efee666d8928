/*
 * Tab title that blends its text colour between the normal and selected colours as the indicator
 * reports paging progress. It also switches between bold 16 sp when selected and regular 14 sp
 * otherwise.
 */
package com.allevio.module_common_business.widget

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Tab title whose colour fades between normalColor and selectedColor while paging; the selected
 * title is bold and larger.
 */
class ChatIndicatorTitleView(context: Context) : SimplePagerTitleView(context) {

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        // leavePercent runs 0 to 1 away from the selected colour; at 0.5 the colour is halfway to
        // normal.
        setTextColor(ArgbEvaluatorHolder.eval(leavePercent, mSelectedColor, mNormalColor))
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        // The reverse blend for the title being paged towards.
        setTextColor(ArgbEvaluatorHolder.eval(enterPercent, mNormalColor, mSelectedColor))
    }

    override fun onSelected(index: Int, totalCount: Int) {
        setTextColor(mSelectedColor)
        typeface = Typeface.DEFAULT_BOLD
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        setTextColor(mNormalColor)
        typeface = Typeface.DEFAULT
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }
}
