/*
 * Tracks whether the soft keyboard is open by watching layout passes of a root view. Once
 * registerKeyboardManager attaches the listener, each layout pass compares the root view height
 * with the visible window frame plus the heights of the system bars. isShowKeyboard keeps the last
 * reported state so the listener hears only changes. unRegister detaches the listener, and
 * registering again reattaches it.
 */
package com.allevio.module_common_business.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 软键盘的处理
 */
public class KeyboardManager implements ViewTreeObserver.OnGlobalLayoutListener {

    private ViewGroup mRootlayout;
    private onKeyboardStatueListener mOnKeyboardStatueListener;
    /**
     * Stops the same listener being attached twice. A repeated register call still replaces the
     * context, root and listener.
     */
    private boolean keyboardListenersAttached;
    private Context mContext;
    //判断软键盘弹出的高度阈值（像素）

    private static final int HUAWEI_LIMIT = 20;
    private boolean isShowKeyboard;


    public void registerKeyboardManager(Context context, ViewGroup rootLayout, onKeyboardStatueListener onKeyboardStatueListener) {
        this.mContext = context;
        this.mRootlayout = rootLayout;
        this.mOnKeyboardStatueListener = onKeyboardStatueListener;
        if (!keyboardListenersAttached) {
            mRootlayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
            keyboardListenersAttached = true;
        }
    }

    public void unRegister() {
        if (keyboardListenersAttached) {
            mRootlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            keyboardListenersAttached = false;
        }
    }


    @Override
    public void onGlobalLayout() {
        // Only an Activity context gives access to the window frame. With any other context, each
        // layout pass does nothing.
        if (mContext instanceof Activity) {
            int NavigationResourceId = mContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int StatusResourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");

            int navigationBarHeight = 0;
            int statusBarHeight = 0;
            // An id of 0 means the system dimension was not found, so that bar counts as 0 pixels.
            if (NavigationResourceId > 0) {
                navigationBarHeight = mContext.getResources().getDimensionPixelSize(NavigationResourceId);
            }
            if (StatusResourceId > 0) {
                statusBarHeight = mContext.getResources().getDimensionPixelSize(StatusResourceId);
            }

            Rect r = new Rect();
            ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // Example: a root 2000 px tall, a visible frame 1200 px, a status bar 60 px and a
            // navigation bar 120 px give 2000 - 1380 = 620, which means shown. With a visible
            // frame of 1820 px the result is 0, which means hidden.
            int keyboardHeight = (mRootlayout.getRootView().getHeight() - (r.height() + statusBarHeight + navigationBarHeight));


            // The state changes only when the threshold is crossed, so repeated layout passes with
            // the keyboard up call onShowKeyboard only once.
            if (isShowKeyboard) {
                if (keyboardHeight <= HUAWEI_LIMIT) {
                    isShowKeyboard = false;
                    if (mOnKeyboardStatueListener != null) {
                        mOnKeyboardStatueListener.onHideKeyboard();
                    }

                }
            } else {
                if (keyboardHeight > HUAWEI_LIMIT) {
                    isShowKeyboard = true;
                    if (mOnKeyboardStatueListener != null) {
                        mOnKeyboardStatueListener.onShowKeyboard();
                    }

                }
            }

        }

    }

    public interface onKeyboardStatueListener {
        void onHideKeyboard();

        void onShowKeyboard();
    }


}
