// Part of the app server stand-in: the home tab's room categories and room lists ("roomTypes", "rooms").
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class HomeActions {
    private HomeActions() {
    }

    static void register(KaiheiServer server) {
        server.action("GetChatroomType", HomeActions::roomTypes);
        server.action("ChatroomList", HomeActions::roomList);
    }

    /** The entries of one code list (type "1": the home room categories), in stored order. */
    private static JsonObject roomTypes(Req req) {
        String type = req.required("type");
        JsonArray records = new JsonArray();
        for (JsonElement item : req.store.all("roomTypes")) {
            if (type.equals(item.getAsJsonObject().get("type").getAsString())) {
                JsonObject entity = item.getAsJsonObject().deepCopy();
                entity.remove("type");
                records.add(entity);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("records", records);
        return answer;
    }

    /** The rooms of one category (type: its id), hottest first; anchor is the owner's name. A fleet room is in none: 发车 in its game room opens it. */
    private static JsonObject roomList(Req req) {
        JsonPrimitive type = new JsonPrimitive(Integer.parseInt(req.required("type")));
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonElement item : req.store.all("rooms")) {
            if (item.getAsJsonObject().get("chatroomType").getAsInt() != RoomActions.FLEET && item.getAsJsonObject().getAsJsonArray("typeIds").contains(type)) {
                rooms.add(item.getAsJsonObject());
            }
        }
        rooms.sort(Comparator.comparingInt((JsonObject room) -> room.get("heat").getAsInt()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject room : rooms) {
            JsonObject entity = new JsonObject();
            for (String field : new String[]{"rid", "title", "coverImg", "chatroomType"}) {
                entity.add(field, room.get(field));
            }
            JsonObject owner = req.store.find("users", "userCode", room.get("ownerCode").getAsString());
            entity.add("anchor", owner == null ? null : owner.get("userName"));
            list.add(entity);
        }
        JsonObject answer = new JsonObject();
        answer.add("roomList", list);
        return answer;
    }
}
