// Stands in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.SmartRefreshLayout).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content child. Pulling down past the header height while the content is at its top
 * starts a refresh; pulling up at its bottom starts a load-more. The content stays moved aside,
 * with a spinner in the gap, until finishRefresh / finishLoadmore.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int NONE = 0, REFRESHING = 1, LOADING = 2;

    private final ProgressDrawable mSpinner = new ProgressDrawable();
    private final int mTouchSlop;
    private final int mHeaderHeight;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private int mState = NONE;
    private float mDownY;
    private int mDragDirection; // 1 pulling down, -1 pulling up, 0 not dragging

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mSpinner.setCallback(this);
        setWillNotDraw(false);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finish(REFRESHING, delayed);
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        return finish(LOADING, delayed);
    }

    private RefreshLayout finish(int state, int delayed) {
        postDelayed(() -> {
            if (mState == state) {
                mState = NONE;
                mSpinner.stop();
                moveContent(0, true);
            }
        }, delayed);
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private static boolean canScroll(View v, int direction) {
        if (v.getVisibility() != VISIBLE) return false;
        if (v.canScrollVertically(direction)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (canScroll(g.getChildAt(i), direction)) return true;
            }
        }
        return false;
    }

    /** Starts a drag when the move passes the slop in a direction that is enabled and free. */
    private boolean startDrag(float y) {
        View content = content();
        float dy = y - mDownY;
        if (mState != NONE || content == null || Math.abs(dy) < mTouchSlop) return false;
        if (dy > 0 && mEnableRefresh && !canScroll(content, -1)) mDragDirection = 1;
        else if (dy < 0 && mEnableLoadmore && !canScroll(content, 1)) mDragDirection = -1;
        return mDragDirection != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDragDirection == 0) {
            return startDrag(ev.getY());
        }
        return mDragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragDirection != 0 || startDrag(ev.getY())) {
                    float offset = (ev.getY() - mDownY) / 2;
                    moveContent(mDragDirection > 0 ? Math.max(0, offset) : Math.min(0, offset), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragDirection != 0) release();
                mDragDirection = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void release() {
        View content = content();
        if (Math.abs(content.getTranslationY()) < mHeaderHeight) {
            moveContent(0, true);
            return;
        }
        mState = mDragDirection > 0 ? REFRESHING : LOADING;
        moveContent(mDragDirection * mHeaderHeight, true);
        mSpinner.start();
        if (mState == REFRESHING && mRefreshListener != null) mRefreshListener.onRefresh(this);
        else if (mState == LOADING && mLoadmoreListener != null) mLoadmoreListener.onLoadmore(this);
        else finish(mState, 1000); // nobody listens: close again by itself
    }

    private void moveContent(float y, boolean animate) {
        View content = content();
        if (content == null) return;
        if (animate) content.animate().translationY(y).setDuration(250).start();
        else content.setTranslationY(y);
        invalidate();
    }

    /**
     * Only a spinner is drawn in the gap the content leaves. The library shows a header or footer
     * view there instead, and this stub has no such views and no way to set them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View content = content();
        float t = content == null ? 0 : content.getTranslationY();
        if (t == 0) return;
        int size = mHeaderHeight / 2;
        int left = (getWidth() - size) / 2;
        int top = t > 0 ? (int) (t - size) / 2 : getHeight() + (int) (t - size) / 2;
        mSpinner.setBounds(left, top, left + size, top + size);
        mSpinner.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mSpinner || super.verifyDrawable(who);
    }
}
