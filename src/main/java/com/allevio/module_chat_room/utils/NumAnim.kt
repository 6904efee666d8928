/*
 * Pulses a combo count by scaling it to 1.8 and back over 400 ms.
 */
package com.allevio.module_chat_room.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.widget.TextView

/**
 * 连击数字动画：数字放大后弹回，新的连击会打断上一次
 */
class NumAnim {
    private var lastAnimator: Animator? = null

    fun start(view: TextView) {
        // Cancelling stops the previous pulse where it was; the new one always restarts from scale
        // 1.
        lastAnimator?.cancel()
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.8f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.8f, 1f)
        lastAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY).apply {
            duration = 400
            start()
        }
    }
}
