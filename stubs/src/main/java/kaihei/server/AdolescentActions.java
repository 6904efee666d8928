// Part of the app server stand-in: children (adolescent) mode, kept on the user record.
package kaihei.server;

import com.google.gson.JsonObject;

final class AdolescentActions {
    private AdolescentActions() {
    }

    static void register(KaiheiServer server) {
        server.action("UserAdolescentModeStatus", AdolescentActions::status);
    }

    /** modeStatus 1 = on; a guest has no stored mode and gets 0. */
    private static JsonObject status(Req req) {
        JsonObject user = req.userOrNull();
        JsonObject answer = new JsonObject();
        answer.addProperty("modeStatus", user == null ? 0 : user.get("modeStatus").getAsInt());
        return answer;
    }
}
