/*
 * Numeric code and matching text for an RxBus event error.
 */
package com.dratavia.platform.eventbus;

public class ErrorCode {

    // RxBus 订阅出错
    public static final int ERROR_CODE_RXBUS = 1001;
    public static final String ERROR_DESC_RXBUS = "RxBus event error";
}
