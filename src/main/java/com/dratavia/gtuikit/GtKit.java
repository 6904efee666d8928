/*
 * Keeps a static registry from item-type keys to a pair of view-binder and data classes, and
 * creates binder instances from it by reflection. registerUiKit loads a kit class by a generated
 * class name, instantiates it and calls its map() hook. Entries reach the registry only through
 * the static map method. Lookups lowercase the item type, so only keys registered in lowercase can
 * be found. getInstance lazily creates one shared instance.
 */
package com.dratavia.gtuikit;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dratavia.gtuikit.utils.GtKitUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import me.drakeet.multitype.ItemViewBinder;

public class GtKit {
    private static final String TAG = "GTKit";
    /**
     * Keys are stored exactly as passed to map but are looked up lowercased. It is a plain HashMap
     * with no locking around reads or writes.
     */
    private static Map<String, Mapping> mappings = new HashMap<>();
    protected boolean hasInitMap = false;

    private void initIfNeed() {
        if (!hasInitMap) {
            hasInitMap = true;
        }
    }

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    private static volatile GtKit instance;

    public static GtKit getInstance() {
        if (instance == null) {
            synchronized (GtKit.class) {
                if (instance == null) {
                    instance = new GtKit();
                }
            }
        }
        return instance;
    }

    /**
     * The class needs a public no-arg constructor. If the class cannot be found or created, the
     * error is only printed and nothing is registered.
     */
    public void registerUiKit(String dependencyKitName) {
        String classPath = GtKitUtils.generateClassPath(dependencyKitName);
        try {
            Class<?> aClass = Class.forName(classPath);
            IGtUikit gtUikir = (IGtUikit) aClass.newInstance();
            gtUikir.map();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when context is null, the type is unregistered, or the constructor is missing
     * or throws. An empty or null attachedPageId selects the (Activity) constructor; otherwise the
     * (Activity, String) one is used. For example, type "news" with page id "p1" calls new
     * Binder(activity, "p1"). A null itemType throws in match.
     */
    public <T extends ItemViewBinder> T getItemViewBinder(Activity context, String itemType,
                                                          String attachedPageId) {
        T perform = null;
        initIfNeed();
        if (context != null) {
            if (match(itemType)) {
                Mapping mapping = mappings.get(itemType.toLowerCase());
                Class<?> viewBinder = mapping.getBinderClazz();
                try {
                    if (TextUtils.isEmpty(attachedPageId)) {
                        Constructor<?> constructor = viewBinder.getConstructor(Activity.class);
                        perform = (T) constructor.newInstance(context);
                    } else {
                        Constructor<?> constructor = viewBinder.getConstructor(Activity.class, String
                                .class);
                        perform = (T) constructor.newInstance(context, attachedPageId);
                    }
                } catch (NoSuchMethodException
                        | IllegalAccessException
                        | InstantiationException
                        | InvocationTargetException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "can not find the specific itemType");
            }
        }
        return perform;
    }

    /**
     * Uses the same lookup as getItemViewBinder but returns the registered data class without
     * creating anything. It returns null when context is null or the type is unknown.
     */
    public Class getItemDateType(Activity context, String itemType) {
        Class perform = null;
        initIfNeed();
        if (context != null) {
            if (match(itemType)) {
                Mapping mapping = mappings.get(itemType.toLowerCase());
                perform = mapping.getDataClazz();
            } else {
                Log.d(TAG, "can not find the specific itemType");
            }
        }
        return perform;
    }

    /**
     * The key is lowercased before the lookup. An entry registered as "News" is therefore never
     * matched, even for the input "News".
     */
    private static boolean match(String itemType) {
        return mappings.containsKey(itemType.toLowerCase());
    }

    /**
     * A later call with the same key replaces the earlier mapping.
     */
    public static void map(String itemType, Class itemBinderClazz, Class dataClazz) {
        mappings.put(itemType, new Mapping(itemBinderClazz, dataClazz));
    }

}
