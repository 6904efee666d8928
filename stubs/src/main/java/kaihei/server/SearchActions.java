// Part of the app server stand-in: the global search over games, rooms and companions, and each
// searcher's history ("searchHistory" {owner, content}: the user, or a guest's imei).
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class SearchActions {
    private static final int HISTORY_SIZE = 10;

    private SearchActions() {
    }

    static void register(KaiheiServer server) {
        server.action("GlobalSearch", SearchActions::search);
        server.action("GlobalSearchHistory", SearchActions::history);
        server.action("DeleteGlobalSearchHistory", SearchActions::delete);
    }

    /** Names containing searchValue (any case), or a room's/companion's id equal to it (no fleet room); the value goes into the history. */
    private static JsonObject search(Req req) {
        String value = req.required("searchValue").trim();
        String key = value.toLowerCase(Locale.ROOT);
        JsonArray games = new JsonArray();
        for (JsonElement item : req.store.all("games")) {
            JsonObject game = item.getAsJsonObject();
            if (contains(game, "gameName", key)) {
                JsonObject entity = new JsonObject();
                for (String field : new String[]{"gameId", "gameCode", "gameName", "gameIcon"}) {
                    entity.add(field, game.get(field));
                }
                games.add(entity);
            }
        }
        JsonArray rooms = new JsonArray();
        for (JsonElement item : req.store.all("rooms")) {
            JsonObject room = item.getAsJsonObject();
            if (room.get("chatroomType").getAsInt() != RoomActions.FLEET && (contains(room, "title", key) || key.equals(room.get("rid").getAsString()))) {
                JsonObject entity = new JsonObject();
                entity.add("roomId", room.get("rid"));
                entity.add("roomType", room.get("chatroomType"));
                entity.add("roomName", room.get("title"));
                entity.add("roomCoverImg", room.get("coverImg"));
                rooms.add(entity);
            }
        }
        JsonArray players = new JsonArray();
        for (JsonElement item : req.store.all("users")) {
            JsonObject user = item.getAsJsonObject();
            if (GameListActions.isPlayer(user) && (contains(user, "userName", key) || key.equals(user.get("userCode").getAsString().toLowerCase(Locale.ROOT)))) {
                JsonObject entity = new JsonObject();
                entity.addProperty("playerId", user.get("uid").getAsString());
                entity.add("playerCode", user.get("userCode"));
                entity.add("playerName", user.get("userName"));
                entity.add("playerHeaderPic", user.get("userHeaderPic"));
                entity.addProperty("playerGender", GameListActions.isMale(user) ? "1" : "0");
                entity.add("playerAge", user.get("userAge"));
                entity.add("playerFanCount", user.get("fanCount"));
                entity.add("playerLastOnline", user.get("online"));
                players.add(entity);
            }
        }
        remove(req, value);
        JsonObject entry = new JsonObject();
        entry.addProperty("owner", owner(req));
        entry.addProperty("content", value);
        req.store.all("searchHistory").add(entry);
        JsonObject answer = new JsonObject();
        answer.add("gameInfoRecord", games);
        answer.add("chatRoomRecord", rooms);
        answer.add("playerRecord", players);
        return answer;
    }

    /** The searcher's last searches, newest first. */
    private static JsonObject history(Req req) {
        String owner = owner(req);
        JsonArray history = new JsonArray();
        JsonArray all = req.store.all("searchHistory");
        for (int i = all.size() - 1; i >= 0 && history.size() < HISTORY_SIZE; i--) {
            JsonObject entry = all.get(i).getAsJsonObject();
            if (owner.equals(entry.get("owner").getAsString())) {
                history.add(entry.get("content"));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("history", history);
        return answer;
    }

    private static JsonObject delete(Req req) {
        remove(req, req.required("content"));
        return new JsonObject();
    }

    private static void remove(Req req, String content) {
        String owner = owner(req);
        JsonArray all = req.store.all("searchHistory");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject entry = all.get(i).getAsJsonObject();
            if (owner.equals(entry.get("owner").getAsString()) && content.equals(entry.get("content").getAsString())) {
                all.remove(i);
            }
        }
    }

    private static String owner(Req req) {
        return req.userCode != null ? req.userCode : "imei:" + (req.str("imei") == null ? "" : req.str("imei"));
    }

    private static boolean contains(JsonObject item, String field, String key) {
        return item.get(field).getAsString().toLowerCase(Locale.ROOT).contains(key);
    }
}
