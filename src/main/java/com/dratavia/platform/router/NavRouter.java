/*
 * Routes navigation through named router engines held by a lazily created singleton. Callers must
 * call setWebPageUrl and setRouterEngine first, or toUri throws IllegalStateException. Extras from
 * with, withString, withBoolean and withInt collect in one shared Bundle, which toUri clears after
 * each navigation. IntentBuilder is a separate path that starts an explicit Intent directly, and
 * registerComponent creates module classes by name.
 */
package com.dratavia.platform.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NavRouter {
    public Uri mWebPagePath;
    private volatile boolean routerEnigineEnabled;
    private volatile boolean webPagePathEnabled;
    private Bundle bundle = new Bundle();


    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call.
     */
    private static class NavRouterHolder {
        private static final NavRouter INSTANCE = new NavRouter();
    }

    public static final NavRouter getInstance() {
        return NavRouterHolder.INSTANCE;
    }

    public NavRouter setWebPageUrl(Uri webPagePath) {
        this.mWebPagePath = webPagePath;
        webPagePathEnabled = true;
        return this;
    }

    /**
     * Keyed by each engine's getEngine() name, so registering a second engine with the same name
     * replaces the first.
     */
    Map<String, RouterData> realRouterEngines = new HashMap<>();

    public NavRouter setRouterEngine(RouterData engine) {
        realRouterEngines.put(engine.getEngine(), engine);
        routerEnigineEnabled = true;
        return this;
    }

    public IntentBuilder toActivity(Context context, Class tartgetClazz) {
        return new IntentBuilder(context, tartgetClazz);

    }


    /**
     * Extras put here go into this Intent only and never into the router's shared bundle.
     */
    public class IntentBuilder {
        private final Context mContext;
        private Intent mIntent;

        public IntentBuilder(Context context, Class tartgetClazz) {
            mIntent = new Intent(context, tartgetClazz);
            mContext = context;
        }

        public IntentBuilder putString(String key, String value) {
            mIntent.putExtra(key, value);
            return this;
        }


        public IntentBuilder putInt(String key, int value) {
            mIntent.putExtra(key, value);
            return this;
        }


        public IntentBuilder putBoolean(String key, boolean value) {
            mIntent.putExtra(key, value);
            return this;
        }


        public void setUp() {
            mContext.startActivity(mIntent);
        }


    }


    /**
     * Replaces the shared bundle with the caller's object, so later with calls write into it and
     * toUri clears that same object after navigating.
     */
    public NavRouter with(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public NavRouter withString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public NavRouter withBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public NavRouter withInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public void toUri(Context context, String uri) {
        toUri(context, Uri.parse(uri));
    }

    public void toUri(Context context, Uri url) {
        // These overloads default to the engine named DEFAULT, a requestCode of -1 and no web
        // page.
        toUri(context, url, false, -1, DEFAULT);
    }

    public void toUri(Context context, Uri url, String engineName) {
        toUri(context, url, false, -1, engineName);
    }

    public void toUri(Context context, Uri url, boolean useWebPage) {
        toUri(context, url, useWebPage, -1, DEFAULT);
    }

    public void toUri(Context context, Uri url, boolean useWebPage, int requestCode, String engineName) {
        if (!webPagePathEnabled) {
            throw new IllegalStateException("Must set the webpage path");
        }
        if (!routerEnigineEnabled) {
            throw new IllegalStateException("Must set the router engine");
        }
        // With useWebPage set, the url argument is ignored and the configured mWebPagePath is
        // opened instead, without the bundle.
        if (useWebPage) {
            realRouterEngines.get(engineName).getRouter().openPage(context, mWebPagePath);
            bundle.clear();
        } else {
            // An Activity context gets openPageForResult with the requestCode and extras; for
            // example, toUri(activity, uri) passes -1 as the request code.
            if (context instanceof Activity) {
                realRouterEngines.get(engineName).getRouter().openPageForResult((Activity) context, url, requestCode, bundle);
                bundle.clear();
            } else {
                // A non-Activity context cannot get a result, so the bundle is not sent, but it is
                // cleared so its extras do not carry into the next navigation.
                realRouterEngines.get(engineName).getRouter().openPage(context, url);
                bundle.clear();
            }
        }

    }

    public static final String DEFAULT = "ARouter";


    /**
     * Static map from class names to created modules, used to avoid creating the same module
     * twice.
     */
    private static HashMap<String, IApplicationLike> components = new HashMap<>();

    /**
     * 反射的方式注册子模块
     */
    public void registerComponent(@Nullable String classname, Context dependencyStrings) {

        // Null or empty names and names already registered are skipped. If loading the class, the
        // no-arg constructor, the cast or onCreate throws, the trace is printed and the name is
        // not recorded, so a later call tries again.
        if (!TextUtils.isEmpty(classname) && !components.keySet().contains(classname)) {
            try {
                Class<?> clazz = Class.forName(classname);
                IApplicationLike applicationLike = (IApplicationLike) clazz.newInstance();
                applicationLike.onCreate(dependencyStrings);
                components.put(classname, applicationLike);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns null for an unknown engine name; otherwise it returns whatever that engine's router
     * reports.
     */
    public Object returnEngine(String engineName) {
        if (realRouterEngines.containsKey(engineName)) {
            return realRouterEngines.get(engineName).getRouter().returnEngine();
        }
        return null;

    }


}
