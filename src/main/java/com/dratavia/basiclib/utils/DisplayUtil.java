package com.dratavia.basiclib.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversion and screen size, all read from the context's current display metrics.
 */
public class DisplayUtil {

    // 设计稿宽度（dp）
    private static final float DESIGN_WIDTH_DP = 360f;
    // 系统原始的 density 与 scaledDensity，第一次适配时记录
    private static float sSystemDensity;
    private static float sSystemScaledDensity;

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, int pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float sp2px(Context context, float spValue) {
        return (float) (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕适配：按设计稿宽度 360dp 重设 density，使 360dp 正好铺满屏幕宽度。
     * The application's and the activity's metrics both change, so views inflated afterwards and
     * dip2px use the new density. The user's font scale is kept in scaledDensity.
     */
    public static void setCustomDensity(Activity activity, Application application) {
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        if (sSystemDensity == 0) {
            sSystemDensity = appMetrics.density;
            sSystemScaledDensity = appMetrics.scaledDensity;
        }
        float targetDensity = appMetrics.widthPixels / DESIGN_WIDTH_DP;
        float targetScaledDensity = targetDensity * (sSystemScaledDensity / sSystemDensity);
        int targetDensityDpi = (int) (160 * targetDensity);
        apply(appMetrics, targetDensity, targetScaledDensity, targetDensityDpi);
        apply(activity.getResources().getDisplayMetrics(), targetDensity, targetScaledDensity,
                targetDensityDpi);
    }

    private static void apply(DisplayMetrics metrics, float density, float scaledDensity, int dpi) {
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = dpi;
    }
}
