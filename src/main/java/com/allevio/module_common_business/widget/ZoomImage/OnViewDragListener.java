package com.allevio.module_common_business.widget.ZoomImage;

/**
 * Both values are pixel distances for one drag step.
 */
public interface OnViewDragListener {
    /**
     * Callback for when the Photo is dragged
     *
     * @param dx how far to drag the image in pixels.
     * @param dy how far to drag the image in pixels.
     */
    public void onDrag(float dx, float dy);
}
