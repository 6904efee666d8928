/*
 * Package-private callback contract that reports scale, drag and fling gestures, each as float
 * focus points, deltas or velocities.
 */
package com.allevio.module_common_business.widget.ZoomImage;

interface OnGestureListener {

    /**
     * 聚焦
     */
    void onScale(float scaleFactor, float focusX, float focusY);


    /**
     * 拖动或者滑动
     */
    void onDrag(float dx, float dy);

    /**
     * 手势矢量
     */
    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

}
