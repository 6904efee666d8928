/*
 * Gives each grid cell left and right insets that split the gaps so every column loses the same
 * width, and a top gap for every row after the first.
 */
package com.dratavia.uikit.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dratavia.basiclib.utils.DisplayUtil;

/**
 * Equal gaps of spacingDp between the columns and rows of a grid, none on the outer edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    public GridSpacingItemDecoration(Context context, int spanCount, int spacingDp) {
        this.spanCount = spanCount;
        this.spacing = DisplayUtil.dip2px(context, spacingDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views without an adapter position, such as NO_POSITION (-1), get no offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // 每列左右共分 spacing*(spanCount-1)/spanCount，保证各列宽度一致
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
