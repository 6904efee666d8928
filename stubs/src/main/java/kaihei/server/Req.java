// Part of the app server stand-in: one decrypted request as the action handlers see it.
package kaihei.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Req {
    public final String action;
    /** The decrypted data: the app's RequestUtil params. */
    public final JsonObject params;
    public final Store store;
    /** null for the guest token. */
    public final String userCode;
    /** The token the request came with. */
    public final String token;

    Req(String action, JsonObject params, Store store, String userCode, String token) {
        this.action = action;
        this.params = params;
        this.store = store;
        this.userCode = userCode;
        this.token = token;
    }

    /** The logged-in user's record in "users", or null for a guest. */
    public JsonObject userOrNull() {
        return userCode == null ? null : store.find("users", "userCode", userCode);
    }

    /** The logged-in user's record; a guest gets ERR403, which logs the app out. */
    public JsonObject user() {
        JsonObject user = userOrNull();
        if (user == null) {
            throw new ActionError("ERR403", "请先登录");
        }
        return user;
    }

    /** A param as text (numbers too), or null. */
    public String str(String name) {
        JsonElement value = params.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A param that must be present and non-empty. */
    public String required(String name) {
        String value = str(name);
        if (value == null || value.isEmpty()) {
            throw new ActionError("ERR400", "缺少参数 " + name);
        }
        return value;
    }

    /** An int param sent as a number or as text, or def. */
    public int num(String name, int def) {
        String value = str(name);
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ActionError("ERR400", "参数 " + name + " 不是数字");
        }
    }
}
