/*
 * Reports whether a package is installed: getPackageInfo throws NameNotFoundException for unknown
 * names, which becomes false.
 */
package com.allevio.module_common_business.widget.floatView.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {

    public static boolean checkApkInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
