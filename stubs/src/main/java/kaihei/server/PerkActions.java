// Part of the app server stand-in: VIP and 爵位 levels ("levels", "privileges") and avatar decorations
// ("dressUps", owned ones in "userDressUps").
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class PerkActions {
    private PerkActions() {
    }

    static void register(KaiheiServer server) {
        server.action("UserLevelCenter", PerkActions::levelCenter);
        server.action("DressUpList", PerkActions::dressUpList);
        server.action("UserDressUpUpdate", PerkActions::dressUpUpdate);
    }

    /** Where the user's vipExp and levelExp stand in the "vip" and "noble" level ladders, with each ladder's privileges. */
    private static JsonObject levelCenter(Req req) {
        JsonObject user = req.user();
        JsonObject answer = new JsonObject();
        answer.add("userHeaderPic", user.get("userHeaderPic"));
        answer.add("userName", user.get("userName"));
        int vip = ladder(req, answer, "vip", exp(user, "vipExp"));
        ladder(req, answer, "noble", exp(user, "levelExp"));
        answer.addProperty("isVip", vip > 0 ? 1 : 0);
        return answer;
    }

    /** Fills one ladder's fields; returns the index of the level reached. */
    private static int ladder(Req req, JsonObject answer, String kind, int exp) {
        List<JsonObject> levels = new ArrayList<>();
        for (JsonElement item : req.store.all("levels")) {
            if (kind.equals(item.getAsJsonObject().get("kind").getAsString())) {
                levels.add(item.getAsJsonObject());
            }
        }
        int reached = 0;
        while (reached + 1 < levels.size() && levels.get(reached + 1).get("start").getAsInt() <= exp) {
            reached++;
        }
        JsonObject level = levels.get(reached);
        String prefix = kind.equals("vip") ? "vipLevel" : "userLevel";
        answer.add(prefix + "Start", level.get("start"));
        answer.add(prefix + "End", level.get("end"));
        answer.addProperty(prefix + "Current", exp);
        answer.add(kind.equals("vip") ? "nextVipLevelName" : "nextLevelName", levels.get(Math.min(reached + 1, levels.size() - 1)).get("name"));
        JsonArray privileges = new JsonArray();
        for (JsonElement item : req.store.all("privileges")) {
            JsonObject privilege = item.getAsJsonObject();
            if (!kind.equals(privilege.get("kind").getAsString())) {
                continue;
            }
            JsonObject row = privilege.deepCopy();
            row.remove("kind");
            int required = 0;
            while (!levels.get(required).get("name").equals(privilege.get("privilegeRequestLevelName"))) {
                required++;
            }
            row.addProperty("enabled", required <= reached);
            privileges.add(row);
        }
        answer.add(kind.equals("vip") ? "vipPrivilegeList" : "userPrivilegeList", privileges);
        return reached;
    }

    private static int exp(JsonObject user, String field) {
        return user.has(field) ? user.get(field).getAsInt() : 0;
    }

    /** type 0 all decorations, 1 the ones I own, 2 the one I wear; isUsed 1 on the one I wear. */
    private static JsonObject dressUpList(Req req) {
        String code = req.user().get("userCode").getAsString();
        int type = req.num("type", 0);
        int page = req.num("page", 0);
        int size = req.num("size", 100);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement item : req.store.all("dressUps")) {
            JsonObject dressUp = item.getAsJsonObject().deepCopy();
            JsonObject owned = owned(req.store, code, dressUp.get("dressUpId").getAsString());
            int used = owned == null ? 0 : owned.get("isUsed").getAsInt();
            if (type == 0 || (type == 1 && owned != null) || (type == 2 && used == 1)) {
                dressUp.addProperty("isUsed", used);
                list.add(dressUp);
            }
        }
        list.sort(Comparator.comparingInt(d -> d.get("sort").getAsInt()));
        JsonArray record = new JsonArray();
        for (int i = page * size; i < list.size() && i < (page + 1) * size; i++) {
            record.add(list.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("page", page);
        answer.addProperty("size", size);
        answer.addProperty("total", list.size());
        answer.add("record", record);
        return answer;
    }

    /** status 1 wears an owned decoration (taking off the one worn; it becomes the seat frame), 0 takes it off; data false if not owned. */
    private static JsonObject dressUpUpdate(Req req) {
        JsonObject user = req.user();
        String code = user.get("userCode").getAsString();
        String id = req.required("dressUpId");
        int status = req.num("status", 1);
        JsonObject owned = owned(req.store, code, id);
        JsonObject answer = new JsonObject();
        answer.addProperty("data", owned != null);
        if (owned == null) {
            return answer;
        }
        if (status == 1) {
            for (JsonElement item : req.store.all("userDressUps")) {
                if (code.equals(item.getAsJsonObject().get("userCode").getAsString())) {
                    item.getAsJsonObject().addProperty("isUsed", 0);
                }
            }
            user.add("seatFrame", req.store.find("dressUps", "dressUpId", id).get("imageUrl"));
        } else if (owned.get("isUsed").getAsInt() == 1) {
            user.remove("seatFrame");
        }
        owned.addProperty("isUsed", status == 1 ? 1 : 0);
        return answer;
    }

    private static JsonObject owned(Store store, String userCode, String dressUpId) {
        for (JsonElement item : store.all("userDressUps")) {
            JsonObject row = item.getAsJsonObject();
            if (userCode.equals(row.get("userCode").getAsString()) && dressUpId.equals(row.get("dressUpId").getAsString())) {
                return row;
            }
        }
        return null;
    }
}
