/*
 * Starts the given activity class from an activity with an explicit intent carrying no extras.
 */
package com.allevio.module_common_business.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    public static void startActivity(Activity activity, Class<? extends Activity> clazz) {
        activity.startActivity(new Intent(activity, clazz));
    }
}
