/*
 * Converts a raw HTTP response body into the requested type after first reading the shared status
 * fields through BaseResponse. A code of 200, or both code and error code equal to 0, counts as
 * success. Any other combination is parsed as ErrorResponse and thrown as a ResultException.
 */
package com.dratavia.platform.network.converter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dratavia.basiclib.utils.LogUtil;
import com.dratavia.platform.network.entities.BaseResponse;
import com.dratavia.platform.network.entities.ErrorResponse;
import com.dratavia.platform.network.exception.ResultException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private static final int SUCCESS = 200;
    private final Gson gson;
    private final Type type;

    public GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {

        // The body is read into a String once because an OkHttp ResponseBody can be consumed only
        // once, and the same text is then parsed up to twice.
        String response = value.string();
        BaseResponse httpResult = gson.fromJson(response, BaseResponse.class);
        LogUtil.printJson("response", response, "success");
        T t;
        if (httpResult.getCode() == SUCCESS) {
            t = gson.fromJson(response, type);
        } else if (httpResult.getCode() == 0 && httpResult.getErrorCode() == 0) {
            t = gson.fromJson(response, type);
        } else {
            ErrorResponse errorResponse = gson.fromJson(response, ErrorResponse.class);
            // When errorMessage is non-empty, errorMessage and errorCode are reported; otherwise
            // code and message are used.
            if (!TextUtils.isEmpty(errorResponse.getErrorMessage())) {
                throw new ResultException(errorResponse.getErrorCode(), errorResponse.getErrorMessage());
            } else {
                throw new ResultException(errorResponse.getCode(), errorResponse.getMessage());
            }
        }
        return t;
    }
}
