package com.allevio.module_common_business.widget.floatView.listener;

import com.allevio.module_common_business.widget.floatView.FloatRootView;

/**
 * Public interface to handle FAB move events.
 */
public interface FloatMoveListener {

    /**
     * Called when the user move the {@code view}.
     *
     * @param view The view which was moved.
     */
    void onMove(FloatRootView view);
}
