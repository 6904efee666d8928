package com.allevio.module_common_business.widget.ZoomImage;

import android.view.MotionEvent;

/**
 * Returning true consumes the fling so it stops propagating; returning false lets the event
 * continue to the remaining handlers.
 */
public interface OnSingleFlingListener {

    /**
     * A callback to receive a notification when a single fling event has occured.
     *
     * @param e1        the first down motion event that started the fling
     * @param e2        the move motion event that triggered the current onFling
     * @param velocityX the velocity of this fling measured in pixels per second along the x axis
     * @param velocityY the velocity of this fling measured in pixels per second along the y axis
     * @return true if the event was consumed, false if the event should continue to propagating
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

}
