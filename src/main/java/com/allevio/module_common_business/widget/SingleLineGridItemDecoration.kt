package com.allevio.module_common_business.widget

import android.content.Context

/**
 * Grid spacing with one gap, gapDp, between columns and between rows.
 */
class SingleLineGridItemDecoration(context: Context?, spanCount: Int, gapDp: Int) :
    MultiGapLineGridItemDecoration(context, spanCount, gapDp, gapDp)
