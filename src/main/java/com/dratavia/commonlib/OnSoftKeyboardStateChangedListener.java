/*
 * Has a single method, so callers can implement it with a lambda.
 */
package com.dratavia.commonlib;

/**
 * 软键盘显示/隐藏状态变化的回调；keyboardHeight 为键盘所占高度（px）。
 */
public interface OnSoftKeyboardStateChangedListener {

    void OnSoftKeyboardStateChanged(boolean isKeyBoardShow, int keyboardHeight);
}
