/*
 * Reads every Set-Cookie header of each response and stores each cookie's name and value in a
 * private preferences file, which AddCookiesInterceptor reads to build outgoing Cookie headers.
 */
package com.dratavia.platform.network.interceptor;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps each cookie a response sets, by name, for AddCookiesInterceptor to send back.
 */
public class ReceivedCookiesInterceptor implements Interceptor {
    static final String COOKIE_PREFS = "cookies_prefs";
    private final Context context;

    public ReceivedCookiesInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> cookies = response.headers("Set-Cookie");
        if (cookies.isEmpty()) {
            return response;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE).edit();
        for (String header : cookies) {
            // Only the name=value part before the first ';' is kept; attributes such as Path or
            // Expires are dropped.
            String pair = header.split(";", 2)[0];
            int eq = pair.indexOf('=');
            // A pair with no name, like "=x", or with no '=' is skipped; a later cookie with the
            // same name overwrites the stored value.
            if (eq > 0) {
                editor.putString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        editor.apply();
        return response;
    }
}
