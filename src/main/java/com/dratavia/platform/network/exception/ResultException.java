package com.dratavia.platform.network.exception;

import java.io.IOException;

/**
 * A well-formed response whose envelope reports a failure; the call fails with it like with a
 * network error.
 */
public class ResultException extends IOException {
    public ResultException(int code, String message) {
        super(code + " " + message);
    }
}
