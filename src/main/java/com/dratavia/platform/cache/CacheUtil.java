package com.dratavia.platform.cache;

import android.content.Context;

import java.io.File;

/**
 * The app's cache, kept in its cache directory; one instance per process.
 */
public class CacheUtil {

    private static CacheUtil sInstance;

    private final File mCacheDir;

    private CacheUtil(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static synchronized CacheUtil get(Context context) {
        if (sInstance == null) {
            sInstance = new CacheUtil(context.getApplicationContext().getCacheDir());
        }
        return sInstance;
    }
}
