/*
 * Builds 500 ms slide-and-fade animation sets for the gift bar and the entry bar.
 */
package com.allevio.module_chat_room.utils

import android.content.Context
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation

/**
 * 礼物条、进场条的进出动画
 */
object AnimUtils {

    /** 礼物条从左侧滑入 */
    fun getInAnimation(context: Context): AnimationSet =
        slide(context, -1f, 0f, 0f, 0f, 0f, 1f, android.R.anim.decelerate_interpolator)

    /** 礼物条向上淡出 */
    fun getOutAnimation(context: Context): AnimationSet =
        slide(context, 0f, 0f, 0f, -1f, 1f, 0f, android.R.anim.accelerate_interpolator)

    /** 进场条从右侧滑入 */
    fun getVipInAnimation(context: Context): AnimationSet =
        slide(context, 1f, 0f, 0f, 0f, 0f, 1f, android.R.anim.decelerate_interpolator)

    // Distances are fractions of the view's own size, so -1 starts one full width to the left.
    private fun slide(context: Context, fromX: Float, toX: Float, fromY: Float, toY: Float,
                      fromAlpha: Float, toAlpha: Float, interpolator: Int): AnimationSet {
        val self = Animation.RELATIVE_TO_SELF
        // true makes every child animation share the set's interpolator.
        return AnimationSet(true).apply {
            // E.g. getInAnimation starts one full width to the left at alpha 0 and ends in place
            // at alpha 1.
            addAnimation(TranslateAnimation(self, fromX, self, toX, self, fromY, self, toY))
            addAnimation(AlphaAnimation(fromAlpha, toAlpha))
            duration = 500
            // The end state is kept, so after the out animation the bar stays faded and shifted up
            // by its own height.
            fillAfter = true
            setInterpolator(context, interpolator)
        }
    }
}
