/*
 * Sets the top compound drawable through setDrawableTop, which gives it explicit bounds before
 * attaching it: a square of the configured size when that is positive, else the drawable's
 * intrinsic width and height.
 */
package com.dratavia.uikit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton whose top drawable is drawn at a fixed square size (mDrawableSize px).
 */
public class MyRadioButton extends RadioButton {

    // 顶部图片的边长，0 表示使用图片自身大小
    private int mDrawableSize;

    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies to drawables set afterwards through setDrawableTop.
     */
    public void setmDrawableSize(int drawableSize) {
        mDrawableSize = drawableSize;
    }

    public void setDrawableTop(Drawable drawable) {
        if (drawable != null) {
            int width = mDrawableSize > 0 ? mDrawableSize : drawable.getIntrinsicWidth();
            int height = mDrawableSize > 0 ? mDrawableSize : drawable.getIntrinsicHeight();
            // setCompoundDrawables draws with the drawable's current bounds, so they are set here
            // first. Example: size 48 on a 96x64 icon gives bounds 0,0,48,48.
            drawable.setBounds(0, 0, width, height);
        }
        setCompoundDrawables(null, drawable, null, null);
    }
}
