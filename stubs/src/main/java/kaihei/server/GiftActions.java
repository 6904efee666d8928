// Part of the app server stand-in: the gift catalogue ("giftTypes", "gifts"), gifts sent ("giftRecords"
// for the boards, "giftLog" for the rankings), paid from the sender's diamonds and credited to each
// receiver's diamond income; in a room, an order ("giftOrders") that the sender's SendGift shows (41).
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

final class GiftActions {
    private GiftActions() {
    }

    static void register(KaiheiServer s) {
        s.action("GiftList", GiftActions::list);
        s.action("UserGiftSend", GiftActions::send);
        s.action("UserGiftBoard", GiftActions::board);
        s.socketAction("SendGift", (session, data) -> show(s, session, data));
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
        double value = gift.get("giftAmount").getAsDouble() * num;
        JsonElement held = me.get("masonryBalance");
        if ((held == null || held.isJsonNull() ? 0 : held.getAsDouble()) < value * codes.length) {
            throw new ActionError("ERR400", "钻石余额不足，请先充值");
        }
        if (value > 0) {
            WalletActions.move(req.store, me, 2, -value * codes.length, "11", "赠送" + gift.get("giftName").getAsString());
        }
        String orderNo = "G" + System.currentTimeMillis() + req.store.all("giftRecords").size();
        String roomId = req.str("roomId");
        JsonArray shown = new JsonArray();
        for (JsonObject receiver : receivers) {
            if (value > 0) {
                WalletActions.move(req.store, receiver, 4, value, "13", "收到" + gift.get("giftName").getAsString());
            }
            JsonObject record = new JsonObject();
            record.addProperty("orderNo", orderNo);
            record.add("senderCode", me.get("userCode"));
            record.add("receiverCode", receiver.get("userCode"));
            record.add("giftId", gift.get("id"));
            record.addProperty("giftNum", num);
            record.addProperty("roomId", req.num("roomId", 0));
            req.store.all("giftRecords").add(record);
            JsonObject log = new JsonObject();
            log.add("fromUserCode", me.get("userCode"));
            log.add("toUserCode", receiver.get("userCode"));
            log.addProperty("value", value);
            log.addProperty("time", System.currentTimeMillis());
            if (roomId != null) {
                log.addProperty("roomId", roomId);
            }
            req.store.all("giftLog").add(log);
            JsonObject entity = new JsonObject();
            entity.add("itemId", gift.get("id"));
            for (String field : new String[] {"giftName", "giftPic", "giftSpecialEffects", "effectTime"}) {
                entity.add(field, gift.get(field));
            }
            entity.addProperty("giftNum", num);
            entity.add("senderName", me.get("userName"));
            entity.add("levelIcon", me.get("userLevelIcon"));
            entity.add("receiverName", receiver.get("userName"));
            entity.add("receiverUserCode", receiver.get("userCode"));
            entity.addProperty("orderNo", orderNo);
            shown.add(entity);
        }
        if (roomId != null) {
            JsonObject order = new JsonObject();
            order.addProperty("orderNo", orderNo);
            order.add("userCode", me.get("userCode"));
            order.addProperty("roomId", roomId);
            order.add("gifts", shown);
            req.store.all("giftOrders").add(order);
        }
        return shown.get(0).getAsJsonObject();
    }

    /** The room sees an order once, sent by its sender in its room; else the sender hears 99. */
    private static void show(KaiheiServer s, RoomSockets.Session session, JsonObject data) {
        JsonElement orderNo = data.get("orderNo");
        JsonObject order = orderNo == null ? null : s.store.find("giftOrders", "orderNo", orderNo.getAsString());
        if (order == null || !order.get("userCode").getAsString().equals(session.userCode)
                || !order.get("roomId").getAsString().equals(String.valueOf(session.roomId)) || order.has("shown")) {
            session.send("99", new JsonPrimitive("礼物订单无效"));
            return;
        }
        order.addProperty("shown", true);
        s.sockets().broadcast(session.roomId, "41", order.get("gifts"));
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
