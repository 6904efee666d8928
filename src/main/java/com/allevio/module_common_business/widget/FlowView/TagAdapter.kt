package com.allevio.module_common_business.widget.FlowView

import android.view.View

/**
 * Makes the view for each tag of a TagFlowLayout.
 */
abstract class TagAdapter<T>(val datas: List<T>) {

    abstract fun getView(parent: FlowLayout, position: Int, s: T): View
}
