package com.allevio.module_common_business.widget.ZoomImage;

import android.graphics.RectF;

/**
 * <p/>
 * Listener for when the Matrix has been updated, either by zoom, drag or fling.
 */
public interface OnMatrixChangedListener {

    /**
     * Callback for when the Matrix displaying the Drawable has changed. This could be because
     * the View's bounds have changed, or the user has zoomed.
     *
     * @param rect - Rectangle displaying the updated Matrix bounds
     */
    void onMatrixChanged(RectF rect);
}
