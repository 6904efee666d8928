/*
 * Holds one sharing option: an icon bitmap, a display name, an alias and a click listener. The
 * setters do no checks, and every field starts as null.
 */
package com.allevio.module_common_business.model;

import android.graphics.Bitmap;
import android.view.View;

import com.dratavia.commonlib.BaseEntity;

public class ShareEntity implements BaseEntity {

    //分享图标
    private Bitmap platFormIcon;
    //分享名称
    private String platFormName;
    //别名
    private String platFormAlias;
    //监听 点击点击
    private View.OnClickListener listener;

    public String getPlatFormAlias() {
        return platFormAlias;
    }

    public void setPlatFormAlias(String platFormAlias) {
        this.platFormAlias = platFormAlias;
    }

    public String getPlatFormName() {
        return platFormName;
    }

    public void setPlatFormName(String platFormName) {
        this.platFormName = platFormName;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public Bitmap getPlatFormIcon() {
        return platFormIcon;
    }

    public void setPlatFormIcon(Bitmap platFormIcon) {
        this.platFormIcon = platFormIcon;
    }
}
