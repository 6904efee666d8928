// Stands in for TUIKit's Emoji: a face's text code (e.g. "[微笑]", or a custom face's name) and its icon.
package com.tencent.qcloud.tim.uikit.component.face;

import android.graphics.Bitmap;

public class Emoji {
    private String filter;
    private Bitmap icon;

    public String getFilter() { return filter; }

    public void setFilter(String filter) { this.filter = filter; }

    public Bitmap getIcon() { return icon; }

    public void setIcon(Bitmap icon) { this.icon = icon; }
}
