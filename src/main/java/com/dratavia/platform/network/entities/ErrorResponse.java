/*
 * Error envelope with two code and message pairs, code/message and errorCode/errorMessage; any
 * field a parser does not set stays 0 or null.
 */
package com.dratavia.platform.network.entities;

public class ErrorResponse {
    private int code;
    private String message;
    private int errorCode;
    private String errorMessage;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
