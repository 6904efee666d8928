package com.dratavia.platform.eventbus.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * Event posted on RxBus: a type string that receivers switch on, and optional params.
 */
public class BaseEvent {

    private String type;
    private Map<String, Object> params = new HashMap<>();

    public static BaseEvent withType(String type) {
        BaseEvent event = new BaseEvent();
        event.type = type;
        return event;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
