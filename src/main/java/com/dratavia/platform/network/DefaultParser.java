package com.dratavia.platform.network;

import okhttp3.HttpUrl;

/**
 * Takes the domain's scheme, host and port; the request's path and query stay as they are.
 */
public class DefaultParser implements UrlParser {
    @Override
    public HttpUrl parse(HttpUrl domainUrl, HttpUrl url) {
        return url.newBuilder()
                .scheme(domainUrl.scheme())
                .host(domainUrl.host())
                .port(domainUrl.port())
                .build();
    }
}
