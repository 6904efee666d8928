package com.allevio.module_common_business.activity

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * With a fullscreen (layout-behind-status-bar) window adjustResize does nothing, so the content's
 * first child is resized by hand to the part of the window the soft keyboard leaves visible.
 */
object AndroidBug5497Workaround {

    fun assistActivity(content: View?) {
        val child = (content as? ViewGroup)?.getChildAt(0) ?: return
        var usableHeightPrevious = 0
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            child.getWindowVisibleDisplayFrame(r)
            val usableHeight = r.bottom
            if (usableHeight != usableHeightPrevious) {
                val fullHeight = child.rootView.height
                // A difference above a quarter of the screen means the keyboard is showing.
                child.layoutParams.height =
                    if (fullHeight - usableHeight > fullHeight / 4) usableHeight else ViewGroup.LayoutParams.MATCH_PARENT
                child.requestLayout()
                usableHeightPrevious = usableHeight
            }
        }
    }
}
