/*
 * Helpers for setting TextView text and size and for checking strings, lists and maps for
 * emptiness. Each helper accepts a null view or collection instead of throwing.
 */
package com.allevio.module_common_business.utils;

import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class NotNullUtils {

    /**
     * 校验设置字符传
     *
     * @param textView
     * @param str
     */
    public static void setText(TextView textView, String str) {
        if (textView != null) {
            if (TextUtils.isEmpty(str)) {
                textView.setText("");
            } else {
                textView.setText(str);
                // For an EditText the cursor moves to the end of the new text, and str.length() is
                // always within that text.
                if (textView instanceof EditText) {
                    ((EditText) textView).setSelection(str.length());
                }
            }
        }
    }

    /**
     * 校验设置字符传
     *
     * @param textView
     * @param str
     * @param str1
     */
    public static void setText(TextView textView, String str, String str1) {
        if (textView != null) {
            if (TextUtils.isEmpty(str)) {
                // str1 is the fallback shown when str is null or empty, and it is set as given
                // even when it is null.
                textView.setText(str1);
            } else {
                textView.setText(str);
            }
        }
    }

    /**
     * 校验非空
     *
     * @param str
     * @return
     */
    public static String getStringNotNull(String str) {
        // Turns null into "", so callers can call string methods on the result without a null
        // check.
        return TextUtils.isEmpty(str) ? "" : str;
    }


    public static boolean isListNull(List list) {
        return list == null || list.size() == 0;
    }

    public static boolean isListNotNull(List list) {
        return !isListNull(list);
    }

    public static boolean isMapNotNull(Map map) {
        return map != null && map.size() != 0;
    }

    public static void setTextSize(TextView textView, int size) {
        if (textView != null) {
            // A size of 0 becomes 12sp, and any other value, negatives included, is applied as sp.
            if (size == 0) {
                //如果不设置。默认显示不出来
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
    }

}
