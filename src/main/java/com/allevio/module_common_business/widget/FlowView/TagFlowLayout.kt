package com.allevio.module_common_business.widget.FlowView

import android.content.Context
import android.util.AttributeSet

/**
 * A FlowLayout that shows one view per tag of its adapter; setting the adapter replaces the tags.
 */
class TagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FlowLayout(context, attrs) {

    var adapter: TagAdapter<*>? = null
        set(value) {
            field = value
            removeAllViews()
            value?.let { addTags(it) }
        }

    private fun <T> addTags(adapter: TagAdapter<T>) {
        adapter.datas.forEachIndexed { position, tag -> addView(adapter.getView(this, position, tag)) }
    }
}
