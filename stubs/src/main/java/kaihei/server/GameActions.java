// Part of the app server stand-in: the games ("games") grouped by gameType.
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static kaihei.server.OrderActions.text;

final class GameActions {
    private GameActions() {
    }

    static void register(KaiheiServer server) {
        server.action("GameInfo", GameActions::gameInfo);
    }

    /** records: one group per gameType ({gameType, gameTypeName, gameRecord}); type? keeps one group. */
    private static JsonObject gameInfo(Req req) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement item : req.store.all("games")) {
            JsonObject game = item.getAsJsonObject();
            String type = text(game, "gameType");
            if (req.str("type") != null && !req.str("type").equals(type)) {
                continue;
            }
            JsonObject group = groups.get(type);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("gameType", type);
                group.addProperty("gameTypeName", text(game, "gameTypeName"));
                group.add("gameRecord", new JsonArray());
                groups.put(type, group);
            }
            JsonObject e = game.deepCopy();
            e.remove("gameType");
            e.remove("gameTypeName");
            group.getAsJsonArray("gameRecord").add(e);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", req.store.all("games").size());
        answer.add("records", new JsonArray());
        groups.values().forEach(answer.getAsJsonArray("records")::add);
        return answer;
    }
}
