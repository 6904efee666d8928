/*
 * Fluent contract for a floating-view manager: icon, toast, add, remove and visibility each return
 * a FloatingManage so calls can chain, and getView returns the current FloatView.
 */
package com.allevio.module_common_business.widget.floatView.listener;

import android.support.annotation.DrawableRes;

import com.allevio.module_common_business.widget.floatView.FloatView;
import com.allevio.module_common_business.widget.floatView.FloatingManage;

public interface IFloatingView {

    FloatingManage icon(@DrawableRes int resource);

    FloatingManage toast(String text);

    FloatingManage add();

    FloatingManage remove();

    FloatingManage visibility();

    /**
     * 获取当前的浮窗view
     */
    FloatView getView();
}
