/*
 * A FrameLayout that a finger can drag within its parent. Both touch methods record the finger's
 * raw screen position and the view's own position on ACTION_DOWN, then mark a drag once the finger
 * moves past the touch slop. From then on the view follows the finger. On release it either
 * animates to the nearer side or, if it never dragged, reports a click. Interception lets child
 * views keep their taps while drags still move the whole view.
 */
package com.allevio.module_common_business.widget.floatView;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.allevio.module_common_business.widget.floatView.listener.FloatClickListener;

/**
 * A floating view inside a page: it can be dragged anywhere in its parent and snaps to the
 * nearer side when let go; a tap goes to the FloatClickListener.
 */
public class FloatRootView extends FrameLayout {
    private final int touchSlop;
    private FloatClickListener clickListener;
    /**
     * Raw screen coordinates are used because the view itself moves, which would shift
     * view-relative ones.
     */
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragging;

    public FloatRootView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFloatClickListener(FloatClickListener listener) {
        clickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The child may consume ACTION_DOWN, so the start is also recorded here. Once dragging,
        // returning true takes the gesture from the child.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = dragging || movedBeyondSlop(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || movedBeyondSlop(ev);
                if (dragging) {
                    // New position = start position + finger travel: a view at x 100 moved 50 px
                    // right goes to 150.
                    setX(downX + ev.getRawX() - downRawX);
                    setY(downY + ev.getRawY() - downRawY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a release without a drag counts as a click.
                if (dragging) {
                    snapToSide();
                } else if (clickListener != null) {
                    clickListener.onClick(this);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }

    private void down(MotionEvent ev) {
        downRawX = ev.getRawX();
        downRawY = ev.getRawY();
        downX = getX();
        downY = getY();
        dragging = false;
    }

    private boolean movedBeyondSlop(MotionEvent ev) {
        return Math.abs(ev.getRawX() - downRawX) > touchSlop || Math.abs(ev.getRawY() - downRawY) > touchSlop;
    }

    private void snapToSide() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // y is clamped so the view stays inside the parent's height.
        float y = Math.max(0, Math.min(getY(), parent.getHeight() - getHeight()));
        // The side is chosen by the view's centre. With parent width 1080 and view width 200, x
        // 300 puts the centre at 400, which is under 540, so the view goes to 0.
        float x = getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
        animate().x(x).y(y).setDuration(200).start();
    }
}
