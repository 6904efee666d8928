/*
 * Sets each grid cell's offsets from its adapter position: column spacing is split among a row's
 * cells so each gives up about the same width, and row spacing sits above every cell after the
 * first row.
 */
package com.allevio.module_common_business.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Grid spacing: gapDp between the columns (none at the outer edges, every cell equally wide) and
 * lineGapDp between the rows.
 */
open class MultiGapLineGridItemDecoration(context: Context?, private val spanCount: Int, gapDp: Int, lineGapDp: Int) :
    RecyclerView.ItemDecoration() {

    private val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
    private val gap = (gapDp * density).toInt()
    private val lineGap = (lineGapDp * density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val column = position % spanCount
        // With spanCount 3 and gap 9, columns get left/right 0/6, 3/3 and 6/0, so each cell loses
        // 6 px and each inner gap is 6+3=9.
        outRect.left = column * gap / spanCount
        outRect.right = gap - (column + 1) * gap / spanCount
        outRect.top = if (position >= spanCount) lineGap else 0
    }
}
