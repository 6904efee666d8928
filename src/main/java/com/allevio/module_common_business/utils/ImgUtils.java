/*
 * Loads an image from a local path or a URL into an ImageView with Glide, decoding it at the size
 * of the full physical screen.
 */
package com.allevio.module_common_business.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImgUtils {

    /**
     * 加載本地或者網絡圖片
     *
     * @param img
     * @param url
     */
    public static void loadBmp(Activity mAty, ImageView img, String url) {
        WindowManager windowManager = mAty.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics includes the status and navigation bar areas. A 1080x2340 screen
        // therefore gives override(1080, 2340), not the smaller size of the app window.
        display.getRealMetrics(outMetrics);
        int widthPixel = outMetrics.widthPixels;
        int heightPixel = outMetrics.heightPixels;

        Glide.with(mAty).load(url).override(widthPixel, heightPixel).into(img);
    }


}
