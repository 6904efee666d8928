/*
 * Retrofit converter factory that builds a GsonResponseBodyConverter for the requested response
 * type on each call, all sharing this factory's one Gson.
 */
package com.dratavia.platform.network.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Every response body goes through GsonResponseBodyConverter, which checks the envelope's code.
 */
public class ResponseConverterFactory extends Converter.Factory {
    /**
     * Default Gson settings; unlike GsonUtils, it does not set the LONG_OR_DOUBLE number policy.
     */
    private final Gson gson = new Gson();

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseBodyConverter<>(gson, type);
    }
}
