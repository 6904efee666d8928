// Part of the app server stand-in: a user's system, order and interaction messages ("messages",
// type 1/2/3, kept by the recipient's userCode) and the official notices ("officialMsgs").
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MessageActions {
    private MessageActions() {
    }

    static void register(KaiheiServer s) {
        s.action("UserMsgList", MessageActions::userMessages);
        s.action("OfficialMsgList", MessageActions::official);
    }

    /** Newest first; an interaction message carries its dynamic while that still exists. */
    private static JsonObject userMessages(Req req) {
        String me = req.user().get("userCode").getAsString();
        String type = req.required("type");
        JsonArray rows = new JsonArray();
        JsonArray all = req.store.all("messages");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject m = all.get(i).getAsJsonObject();
            if (me.equals(m.get("userCode").getAsString()) && type.equals(m.get("type").getAsString())) {
                JsonObject row = m.deepCopy();
                JsonElement id = row.remove("dynamicId");
                JsonObject d = id == null ? null : req.store.find("dynamics", "id", id.getAsString());
                if (d != null) {
                    row.add("dynamicItem", DynamicActions.entity(req.store, d));
                }
                rows.add(row);
            }
        }
        return page(req, rows);
    }

    private static JsonObject official(Req req) {
        JsonArray rows = new JsonArray();
        JsonArray all = req.store.all("officialMsgs");
        for (int i = all.size() - 1; i >= 0; i--) {
            rows.add(all.get(i));
        }
        return page(req, rows);
    }

    private static JsonObject page(Req req, JsonArray rows) {
        JsonObject answer = new JsonObject();
        answer.addProperty("total", rows.size());
        answer.add("records", SocialActions.slice(rows, req.num("page", 0), req.num("size", 10)));
        return answer;
    }
}
