/*
 * Wraps a child view in a FrameLayout and places a small red dot over its top-end corner, hidden
 * until displayDot(true). The dot is built in the constructor but not attached. It is added by
 * setChildView together with the child, or on a size change once the layout has any child, such as
 * one declared in XML.
 */
package com.dratavia.uikit.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dratavia.basiclib.utils.DisplayUtil;
import com.dratavia.basiclib.utils.LogUtil;
import com.dratavia.uikit.R;

public class DotWrapper extends FrameLayout {

    private View childView;
    private ImageView dotView;

    public DotWrapper(@NonNull Context context) {
        this(context, null);
    }

    public DotWrapper(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotWrapper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Children declared in XML exist by the time of the first size change, so this is where
        // the dot gets attached for them.
        autoAddMSg();
        LogUtil.d("DotWrapper", "Child count is :" + getChildCount());
    }

    private void initView(Context context) {
        dotView = new ImageView(context);

        // The 20 by 20 size is in raw pixels, while the right margin is converted from 2dp.
        // Gravity END with no vertical gravity places the dot at the top.
        LayoutParams lp = new LayoutParams(20, 20);
        lp.gravity = Gravity.END;
        lp.rightMargin = DisplayUtil.dip2px(context, 2);
        dotView.setLayoutParams(lp);
        dotView.setImageResource(R.drawable.dot_red);
        dotView.setVisibility(GONE);
    }

    private void autoAddMSg() {
        if (getChildCount() > 0) {
            // The parent check stops a second add, which would throw because a view can have only
            // one parent.
            if (dotView.getParent() == null) {
                addView(dotView);
            }
        }
    }

    public void setChildView(View view) {
        childView = view;
        if (childView != null) {
            addView(childView);
            // If the dot is already attached, from an earlier call or from onSizeChanged, this
            // addView throws IllegalStateException. A null view adds nothing.
            addView(dotView);
        }
    }

    public void displayDot(boolean isDisplay) {
        if (isDisplay) {
            dotView.setVisibility(VISIBLE);
        } else {
            dotView.setVisibility(GONE);
        }
    }
}
