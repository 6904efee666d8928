/*
 * Builds one Cookie header per request from the fixed language value plus every pair stored in the
 * preferences file that ReceivedCookiesInterceptor writes, and sends the request with it.
 */
package com.dratavia.platform.network.interceptor;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the language and every cookie ReceivedCookiesInterceptor kept in one Cookie header.
 */
public class AddCookiesInterceptor implements Interceptor {
    private final Context context;
    private final String lang;

    public AddCookiesInterceptor(Context context, String lang) {
        this.context = context.getApplicationContext();
        this.lang = lang;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        StringBuilder cookie = new StringBuilder("lang=").append(lang);
        Map<String, ?> kept = context.getSharedPreferences(ReceivedCookiesInterceptor.COOKIE_PREFS, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : kept.entrySet()) {
            cookie.append("; ").append(entry.getKey()).append('=').append(entry.getValue());
        }
        // header() replaces any Cookie header the request already had. Example: lang zh and a
        // stored sid=abc give "lang=zh; sid=abc".
        return chain.proceed(chain.request().newBuilder().header("Cookie", cookie.toString()).build());
    }
}
