package com.allevio.module_common_business.widget.ZoomImage;

/**
 * Receives relative scale steps, so a factor of exactly 1 means no change in size.
 */
public interface OnScaleChangedListener {
    /**
     * Callback for when the scale changes
     *
     * @param scaleFactor the scale factor (less than 1 for zoom out, greater than 1 for zoom in)
     * @param focusX      focal point X position
     * @param focusY      focal point Y position
     */
    public void onScaleChange(float scaleFactor, float focusX, float focusY);
}
