package com.dratavia.platform.network;

import okhttp3.HttpUrl;

/**
 * Rewrites a request URL onto a registered domain.
 */
public interface UrlParser {
    HttpUrl parse(HttpUrl domainUrl, HttpUrl url);
}
