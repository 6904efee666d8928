package com.dratavia.platform.network.entities;

/**
 * The envelope's numeric status fields; both stay 0 when the body does not carry them.
 */
public class BaseResponse {
    private int code;
    private int errorCode;

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
