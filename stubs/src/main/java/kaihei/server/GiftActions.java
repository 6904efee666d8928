// Part of the app server stand-in: the gift catalogue ("giftTypes", "gifts") and gifts sent, paid in
// the sender's diamonds, credited to each receiver's diamond income, logged in "giftLog" (the
// rankings) and, in a room, kept as an order ("giftOrders") that the sender's SendGift shows (41).
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.UUID;

final class GiftActions {
    private GiftActions() {
    }

    static void register(KaiheiServer s) {
        s.action("GiftList", GiftActions::list);
        s.action("UserGiftSend", GiftActions::send);
        s.socketAction("SendGift", (session, data) -> show(s, session, data));
    }

    private static JsonObject list(Req req) {
        JsonObject answer = new JsonObject();
        answer.add("giftType", req.store.all("giftTypes"));
        answer.add("records", req.store.all("gifts"));
        return answer;
    }

    /** userCodes (comma-joined) each get giftNum of the gift; the sender pays its price x num x receivers. */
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
        if (value > 0) {
            WalletActions.move(req.store, me, 2, -value * codes.length, "11", "赠送" + gift.get("giftName").getAsString());
        }
        String orderNo = UUID.randomUUID().toString().replace("-", "");
        String roomId = req.str("roomId");
        JsonArray shown = new JsonArray();
        for (JsonObject receiver : receivers) {
            if (value > 0) {
                WalletActions.move(req.store, receiver, 4, value, "13", "收到" + gift.get("giftName").getAsString());
            }
            JsonObject log = new JsonObject();
            log.add("fromUserCode", me.get("userCode"));
            log.add("toUserCode", receiver.get("userCode"));
            log.addProperty("value", value);
            log.addProperty("time", System.currentTimeMillis());
            log.add("giftId", gift.get("id"));
            log.addProperty("giftNum", num);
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
}
