// Part of the app server stand-in: the gift catalogue ("giftTypes", "gifts"), gifts sent ("giftRecords",
// paid from the sender's diamonds, the user field masonryBalance) and a user's received-gift board.
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class GiftActions {
    private GiftActions() {
    }

    static void register(KaiheiServer s) {
        s.action("GiftList", GiftActions::list);
        s.action("UserGiftSend", GiftActions::send);
        s.action("UserGiftBoard", GiftActions::board);
    }

    private static JsonObject list(Req req) {
        JsonObject answer = new JsonObject();
        answer.add("giftType", req.store.all("giftTypes"));
        answer.add("records", req.store.all("gifts"));
        return answer;
    }

    /** userCodes (comma-joined) each get giftNum of the gift; the sender pays price x num x people. */
    private static JsonObject send(Req req) {
        JsonObject me = req.user();
        JsonObject gift = req.store.find("gifts", "id", req.required("giftId"));
        if (gift == null) {
            throw new ActionError("ERR404", "礼物不存在");
        }
        int num;
        try {
            num = Integer.parseInt(req.required("giftNum").trim());
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (num <= 0) {
            throw new ActionError("ERR400", "请输入正确的礼物数量");
        }
        String[] codes = req.required("userCodes").split(",");
        JsonObject[] receivers = new JsonObject[codes.length];
        for (int i = 0; i < codes.length; i++) {
            receivers[i] = req.store.find("users", "userCode", codes[i].trim());
            if (receivers[i] == null) {
                throw new ActionError("ERR404", "用户不存在");
            }
        }
        double cost = (double) gift.get("giftAmount").getAsInt() * num * codes.length;
        JsonElement held = me.get("masonryBalance");
        double balance = held == null || held.isJsonNull() ? 0 : held.getAsDouble();
        if (balance < cost) {
            throw new ActionError("ERR400", "钻石余额不足，请先充值");
        }
        me.addProperty("masonryBalance", balance - cost);
        String orderNo = "G" + System.currentTimeMillis() + req.store.all("giftRecords").size();
        for (JsonObject r : receivers) {
            JsonObject record = new JsonObject();
            record.addProperty("orderNo", orderNo);
            record.add("senderCode", me.get("userCode"));
            record.add("receiverCode", r.get("userCode"));
            record.add("giftId", gift.get("id"));
            record.addProperty("giftNum", num);
            record.addProperty("roomId", req.num("roomId", 0));
            req.store.all("giftRecords").add(record);
        }
        JsonObject answer = new JsonObject();
        answer.add("itemId", gift.get("id"));
        answer.add("giftName", gift.get("giftName"));
        answer.add("giftPic", gift.get("giftPic"));
        answer.addProperty("giftNum", num);
        answer.add("senderName", me.get("userName"));
        answer.add("receiverName", receivers[0].get("userName"));
        answer.add("receiverUserCode", receivers[0].get("userCode"));
        answer.addProperty("orderNo", orderNo);
        return answer;
    }

    /** The gifts a user received, one row per gift with its total count and value. */
    private static JsonObject board(Req req) {
        String code = req.required("userCode");
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonElement e : req.store.all("giftRecords")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject gift = code.equals(r.get("receiverCode").getAsString()) ? req.store.find("gifts", "id", r.get("giftId").getAsString()) : null;
            if (gift != null) {
                JsonObject row = rows.computeIfAbsent(gift.get("id").getAsString(), k -> {
                    JsonObject o = new JsonObject();
                    o.add("giftTitle", gift.get("giftName"));
                    o.add("giftImage", gift.get("giftPic"));
                    o.addProperty("giftTotalCount", 0);
                    o.addProperty("giftTotalPrice", 0);
                    return o;
                });
                int num = r.get("giftNum").getAsInt();
                row.addProperty("giftTotalCount", row.get("giftTotalCount").getAsInt() + num);
                row.addProperty("giftTotalPrice", row.get("giftTotalPrice").getAsInt() + num * gift.get("giftAmount").getAsInt());
            }
        }
        JsonArray data = new JsonArray();
        rows.values().forEach(data::add);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }
}
