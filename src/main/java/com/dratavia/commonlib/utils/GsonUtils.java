package com.dratavia.commonlib.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON conversion on one shared Gson. Numbers read into untyped values (Object, Map values) stay
 * Long when they are whole, so writing them back gives "1", not "1.0".
 */
public class GsonUtils {

    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Parses JSON text; null text gives null.
     */
    public static <T> T fromJson2(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Converts an already parsed value (e.g. a map read from a larger JSON) to clazz. A String is
     * taken as JSON text.
     */
    public static <T> T fromJson(Object value, Class<T> clazz) {
        if (value instanceof String) {
            return GSON.fromJson((String) value, clazz);
        }
        return GSON.fromJson(GSON.toJsonTree(value), clazz);
    }

    /**
     * Parses a JSON array; null text gives null.
     */
    public static <T> List<T> fromJsonArray(String json, Class<T> clazz) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
