package com.dratavia.platform.network;

import okhttp3.HttpUrl;

public class Utils {

    /**
     * Throws IllegalArgumentException when the text is not an http or https URL.
     */
    public static HttpUrl checkUrl(String url) {
        HttpUrl parseUrl = HttpUrl.parse(url);
        if (parseUrl == null) {
            throw new IllegalArgumentException("Invalid url: " + url);
        }
        return parseUrl;
    }
}
