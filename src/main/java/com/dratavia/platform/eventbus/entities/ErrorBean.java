/*
 * Holds an error code and its description, both fixed at construction; callers read the text
 * through getDesc.
 */
package com.dratavia.platform.eventbus.entities;

/**
 * An error reported to RxBusHelper listeners.
 */
public class ErrorBean {

    private final int code;
    private final String desc;

    public ErrorBean(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
