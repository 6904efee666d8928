package com.dratavia.uikit.feature.tviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A piece of behaviour for a host view, set up from the host's XML attributes.
 */
public abstract class AbsFeature<T extends View> {

    protected T mHost;

    /**
     * Called with the host view's constructor arguments; mHost is the view the feature works on.
     */
    public abstract void constructor(Context context, AttributeSet attrs, int defStyleAttr);
}
