/*
 * Dialog that shows a bare spinner on a transparent window with no title and cannot be cancelled.
 * showLoading and hideLoading may be called repeatedly.
 */
package com.allevio.module_common_business.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A spinner over the page that the user can't dismiss while it shows.
 */
class CommonLoadingDialog private constructor(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses cannot close it; only hideLoading does.
        setCancelable(false)
    }

    fun showLoading() {
        // The guard makes repeated calls show it only once.
        if (!isShowing) show()
    }

    fun hideLoading() {
        if (isShowing) dismiss()
    }

    companion object {
        /**
         * The constructor is private, so dialogs are built only here.
         */
        fun buildDialog(context: Context) = CommonLoadingDialog(context)
    }
}
