package com.dratavia.basiclib.sphelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one private SharedPreferences file. Writes are applied asynchronously, and the
 * in-memory values change at once, so a read right after a put sees the new value.
 */
public class PreferencesHelper {

    private final SharedPreferences mPreferences;

    private PreferencesHelper(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * The name selects the file; the system keeps one instance per name, so helpers made with the
     * same name share their values.
     */
    public static PreferencesHelper getHelper(String name, Context context) {
        return new PreferencesHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key gives "".
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    /**
     * A missing key gives 0.
     */
    public long getLong(String key) {
        return mPreferences.getLong(key, 0L);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }
}
