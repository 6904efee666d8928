package com.dratavia.basiclib.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper over android.util.Log; a null message is logged as "null".
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "LogUtil";

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs msg indented by 4 when it is a JSON object or array, else as it is, under headString.
     */
    public static void printJson(String tag, String msg, String headString) {
        String message = String.valueOf(msg).trim();
        try {
            if (message.startsWith("{")) {
                message = new JSONObject(message).toString(4);
            } else if (message.startsWith("[")) {
                message = new JSONArray(message).toString(4);
            }
        } catch (JSONException e) {
            // 不是合法的 JSON，原样输出
        }
        Log.d(tag, headString + "\n" + message);
    }
}
