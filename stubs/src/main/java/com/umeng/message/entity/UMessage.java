// Stands in for Umeng push's UMessage, read from a push payload:
// {"body": {"title", "text", "after_open", "url", "custom"}, "extra": {key: value}}.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

public class UMessage {
    /**
     * Only the go_app, go_url and go_custom open actions are defined in this stub, unlike Umeng's
     * UMessage, which also has go_activity with an activity field.
     */
    public static final String NOTIFICATION_GO_APP = "go_app", NOTIFICATION_GO_URL = "go_url", NOTIFICATION_GO_CUSTOM = "go_custom";
    public String title, text, after_open, url, custom;
    public Map<String, String> extra = new HashMap<>();

    public UMessage(JSONObject json) {
        JSONObject body = json.optJSONObject("body");
        if (body == null) body = new JSONObject();
        title = body.optString("title");
        text = body.optString("text");
        after_open = body.optString("after_open", NOTIFICATION_GO_APP);
        url = body.optString("url");
        custom = body.optString("custom");
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            for (Iterator<String> keys = ex.keys(); keys.hasNext(); ) {
                String k = keys.next();
                extra.put(k, ex.optString(k));
            }
        }
    }
}
