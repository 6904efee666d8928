package com.allevio.module_common_business.fragment

import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.view.ViewGroup

/**
 * Bottom sheet that first opens to peekHeightPx and can be dragged up to at most maxHeightPx.
 * mBottomSheetBehavior is set once the dialog is shown.
 */
class CustomHeightBottomSheetDialog(context: Context, private val peekHeightPx: Int, private val maxHeightPx: Int) :
    BottomSheetDialog(context) {

    var mBottomSheetBehavior: BottomSheetBehavior<*>? = null

    override fun onStart() {
        super.onStart()
        if (maxHeightPx > 0) window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxHeightPx)
        val sheet = delegate.findViewById<View>(android.support.design.R.id.design_bottom_sheet) ?: return
        mBottomSheetBehavior = BottomSheetBehavior.from(sheet).apply { if (peekHeightPx > 0) peekHeight = peekHeightPx }
    }
}
