package com.allevio.module_common_business.widget.floatView.listener;

import com.allevio.module_common_business.widget.floatView.FloatRootView;

/**
 * Public interface to handle FAB click events.
 */
public interface FloatClickListener {

    /**
     * Called when the user clicks the {@code view}.
     *
     * @param view The view which was clicked.
     */
    void onClick(FloatRootView view);
}
