/*
 * Consumes every touch event by returning true, so the view never handles touches itself.
 */
package com.allevio.module_common_business.activity

import android.view.MotionEvent
import android.view.View

/**
 * 动态详情页 — 触摸拦截。
 * 消费所有触摸事件。
 */
internal object DynamicDetailTouchBlocker : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
