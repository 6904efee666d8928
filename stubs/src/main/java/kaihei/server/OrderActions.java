// Part of the app server stand-in: orders ("orders"), their states and payment, complaints, coupons ("coupons").
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import static kaihei.server.Store.str;

/**
 * Order states: 10 awaiting a companion's choice (quick order), 11 awaiting acceptance, 13 in
 * progress, 21 awaiting review, 30 reviewed, 90 rejected, 99 cancelled. A paid order's beans leave
 * the customer's balance (a bill in the wallet); rejecting or cancelling it gives them and its coupon
 * back; confirming it done adds the companion's income.
 */
final class OrderActions {
    /** How long a quick order waits for its companion to be chosen. */
    static final long QUICK_ORDER_MILLIS = 10 * 60 * 1000L;

    private OrderActions() {
    }

    static void register(KaiheiServer server) {
        server.action("UserOrderPay", OrderActions::pay);
        server.action("UserOrderList", OrderActions::list);
        server.action("UserPlayerOrderDetail", OrderActions::detail);
        server.action("UserPlayerOrderUpdate", OrderActions::update);
        server.action("UserOrderEvaluation", OrderActions::evaluate);
        server.action("UserOrderRepresentation", OrderActions::complain);
        server.action("OrderComplainDetail", OrderActions::complainDetail);
        server.action("UserCoupon", OrderActions::coupons);
    }

    // ---- shared with QuickOrderActions

    /** The orders; a seeded one without a time counts as placed a few minutes before first use. */
    static JsonArray orders(Store store) {
        JsonArray orders = store.all("orders");
        long now = System.currentTimeMillis();
        for (int i = 0; i < orders.size(); i++) {
            JsonObject order = orders.get(i).getAsJsonObject();
            if (!order.has("createMillis")) {
                order.addProperty("createMillis", now - (orders.size() - i) * 60_000L);
            }
            if (!order.has("createTime")) {
                order.addProperty("createTime", time((long) number(order, "createMillis")));
            }
        }
        return orders;
    }

    static JsonObject order(Req req) {
        String orderNo = req.required("orderNo");
        for (JsonElement item : orders(req.store)) {
            if (orderNo.equals(str(item.getAsJsonObject(), "orderNo"))) {
                return item.getAsJsonObject();
            }
        }
        throw new ActionError("ERR404", "订单不存在");
    }

    /** A new order, not yet stored. */
    static JsonObject newOrder(Store store, JsonObject customer) {
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", "KH" + (2000 + orders(store).size()));
        order.add("userId", customer.get("uid"));
        long now = System.currentTimeMillis();
        order.addProperty("createMillis", now);
        order.addProperty("createTime", time(now));
        return order;
    }

    static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(millis));
    }

    static double number(JsonObject o, String field) {
        String v = str(o, field);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static int status(JsonObject order) {
        return (int) number(order, "orderStatus");
    }

    /** A quick order past its choosing time. */
    static boolean expired(JsonObject order) {
        return System.currentTimeMillis() > (long) number(order, "createMillis") + QUICK_ORDER_MILLIS;
    }

    static JsonObject user(Store store, String field, String value) {
        JsonObject user = value == null ? null : store.find("users", field, value);
        if (user == null) {
            throw new ActionError("ERR404", "用户不存在");
        }
        return user;
    }

    /** The companion's skill for the game. */
    static JsonObject ability(Store store, JsonObject player, String gameId) {
        for (JsonElement item : store.all("abilities")) {
            JsonObject ability = item.getAsJsonObject();
            if (str(ability, "uid").equals(str(player, "uid")) && str(ability, "gameId").equals(gameId)) {
                return ability;
            }
        }
        throw new ActionError("ERR404", "大神没有该游戏的技能");
    }

    /** The skill's name (its game's unless it has its own) and its level's name. */
    static String title(Store store, JsonObject ability) {
        JsonObject game = store.find("games", "gameId", str(ability, "gameId"));
        return ability.has("title") || game == null ? str(ability, "title") : str(game, "gameName");
    }

    static String levelName(Store store, JsonObject ability) {
        JsonObject game = store.find("games", "gameId", str(ability, "gameId"));
        for (JsonElement level : game == null ? new JsonArray() : game.getAsJsonArray("gameLevel")) {
            if (level.getAsJsonObject().get("levelCode").getAsString().equals(str(ability, "gameLevel"))) {
                return str(level.getAsJsonObject(), "levelName");
            }
        }
        return str(ability, "gameLevel");
    }

    /** Charges the customer and fills in the order for the companion's skill. */
    static void book(Store store, JsonObject order, JsonObject customer, JsonObject player, JsonObject ability, long paid, long price) {
        WalletActions.move(store, customer, 1, -paid, "11", "订单支付");
        order.add("playerId", player.get("uid"));
        order.add("abilityId", ability.get("playerAbilityId"));
        order.addProperty("abilityName", title(store, ability));
        order.addProperty("orderTotalPrice", price);
        order.addProperty("totalPrice", paid);
        order.addProperty("playerIncomePrice", price);
        order.addProperty("orderStatus", 11);
    }

    /** The order as SingleOrderEntity, seen by the user me: type "1" customer, "2" companion. */
    static JsonObject entity(Store store, JsonObject order, String me) {
        JsonObject e = new JsonObject();
        for (String field : new String[]{"orderNo", "abilityName", "createTime", "serviceName", "serviceTime", "orderCount",
                "orderTotalPrice", "totalPrice", "playerIncomePrice", "orderStatus", "score", "evaluate", "gameName",
                "couponDesc", "gameLevel", "remark", "complainStatus"}) {
            if (order.has(field)) {
                e.add(field, order.get(field));
            }
        }
        JsonObject customer = user(store, "uid", str(order, "userId"));
        people(e, "user", customer);
        e.addProperty("userCode", str(customer, "userCode"));
        if (order.has("playerId")) {
            people(e, "player", user(store, "uid", str(order, "playerId")));
        }
        e.addProperty("type", me.equals(str(order, "userId")) ? "1" : "2");
        if (status(order) == 10) {
            e.addProperty("countdownTime", countdown(order));
        }
        return e;
    }

    static long countdown(JsonObject order) {
        long left = (long) number(order, "createMillis") + QUICK_ORDER_MILLIS - System.currentTimeMillis();
        return Math.max(0, left / 1000);
    }

    private static void people(JsonObject e, String prefix, JsonObject user) {
        e.add(prefix + "Id", user.get("uid"));
        e.addProperty(prefix + "Name", str(user, "userName"));
        e.addProperty(prefix + "HeaderPic", str(user, "userHeaderPic"));
    }

    static JsonObject page(List<JsonObject> items, int page, int size, String field) {
        JsonArray data = new JsonArray();
        for (int i = page * size; i < Math.min(items.size(), (page + 1) * size); i++) {
            data.add(items.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", items.size());
        answer.add(field, data);
        return answer;
    }

    // ---- actions

    /** A regular order for a companion's skill: userCode (the companion), abilityId, count, serviceTime, remark, couponId?. */
    private static JsonObject pay(Req req) {
        JsonObject me = req.user();
        JsonObject player = user(req.store, "userCode", req.required("userCode"));
        if (player == me) {
            throw new ActionError("ERR400", "不能给自己下单");
        }
        JsonObject ability = req.store.find("abilities", "playerAbilityId", req.required("abilityId"));
        if (ability == null || !str(ability, "uid").equals(str(player, "uid")) || number(ability, "serviceStatus") != 1) {
            throw new ActionError("ERR404", "该技能暂未接单");
        }
        int count = Math.max(1, req.num("count", 1));
        long price = Math.round(number(ability, "abilityPrice") * count);
        JsonObject coupon = null;
        long paid = price;
        if (req.str("couponId") != null) {
            coupon = req.store.find("coupons", "couponId", req.str("couponId"));
            if (coupon == null || !str(me, "userCode").equals(str(coupon, "userCode"))
                    || !"0".equals(str(coupon, "usedFlg")) || !"0".equals(str(coupon, "validFlg"))) {
                throw new ActionError("ERR404", "优惠券不可用");
            }
            paid = Math.max(0, price - Math.round(number(coupon, "couponPrice")));
        }
        JsonObject order = newOrder(req.store, me);
        JsonObject game = req.store.find("games", "gameId", str(ability, "gameId"));
        order.add("gameId", ability.get("gameId"));
        order.addProperty("gameName", game == null ? title(req.store, ability) : str(game, "gameName"));
        order.addProperty("gameLevel", levelName(req.store, ability));
        order.addProperty("serviceName", title(req.store, ability));
        order.addProperty("serviceTime", req.required("serviceTime"));
        order.addProperty("orderCount", count);
        order.addProperty("remark", req.str("remark"));
        book(req.store, order, me, player, ability, paid, price);
        if (coupon != null) {
            coupon.addProperty("usedFlg", "1");
            order.addProperty("couponId", str(coupon, "couponId"));
            order.addProperty("couponDesc", str(coupon, "couponName") + " -" + str(coupon, "couponPrice") + "豆子");
        }
        req.store.all("orders").add(order);
        JsonObject answer = new JsonObject();
        answer.addProperty("orderNo", str(order, "orderNo"));
        return answer;
    }

    /** type "1" orders I placed, "2" orders I take; orderStatus?, ts/te (yyyy-MM-dd) bound the day placed. */
    private static JsonObject list(Req req) {
        String me = str(req.user(), "uid");
        String side = "2".equals(req.str("type")) ? "playerId" : "userId";
        String status = req.str("orderStatus");
        String ts = req.str("ts");
        String te = req.str("te");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : orders(req.store)) {
            JsonObject order = item.getAsJsonObject();
            String day = str(order, "createTime").substring(0, 10);
            if (me.equals(str(order, side)) && (status == null || status.equals(String.valueOf(status(order))))
                    && (ts == null || day.compareTo(ts) >= 0) && (te == null || day.compareTo(te) <= 0)) {
                found.add(0, entity(req.store, order, me));
            }
        }
        return page(found, req.num("page", 0), req.num("size", 10), "data");
    }

    /** An order of mine; the user fields name the other side (the companion for the customer). */
    private static JsonObject detail(Req req) {
        String me = str(req.user(), "uid");
        JsonObject order = mine(req, me);
        JsonObject e = entity(req.store, order, me);
        if ("1".equals(str(e, "type")) && order.has("playerId")) {
            JsonObject player = user(req.store, "uid", str(order, "playerId"));
            people(e, "user", player);
            e.addProperty("userCode", str(player, "userCode"));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", e);
        answer.addProperty("countdownTime", status(order) == 10 ? countdown(order) : 0);
        return answer;
    }

    private static JsonObject mine(Req req, String me) {
        JsonObject order = order(req);
        if (!me.equals(str(order, "userId")) && !me.equals(str(order, "playerId"))) {
            throw new ActionError("ERR404", "订单不存在");
        }
        return order;
    }

    /** status "1" accept, "90" reject (the companion, from 11); "99" cancel (from 10/11), "3" confirm done (from 13) (the customer). */
    private static JsonObject update(Req req) {
        String me = str(req.user(), "uid");
        JsonObject order = mine(req, me);
        String to = req.required("status");
        int from = status(order);
        boolean customer = me.equals(str(order, "userId"));
        if (number(order, "complainStatus") == 1) {
            throw new ActionError("ERR409", "订单申诉中，无法操作");
        }
        boolean allowed;
        switch (to) {
            case "1":
            case "90":
                allowed = !customer && from == 11;
                break;
            case "99":
                allowed = customer && (from == 10 || from == 11);
                break;
            case "3":
                allowed = customer && from == 13;
                break;
            default:
                throw new ActionError("ERR400", "未知的订单状态 " + to);
        }
        if (!allowed) {
            throw new ActionError("ERR409", "订单状态已变化，请刷新后再试");
        }
        if ("90".equals(to) || ("99".equals(to) && from == 11)) {
            WalletActions.move(req.store, user(req.store, "uid", str(order, "userId")), 1, number(order, "totalPrice"), "11", "订单退款");
            JsonObject coupon = order.has("couponId") ? req.store.find("coupons", "couponId", str(order, "couponId")) : null;
            if (coupon != null) {
                coupon.addProperty("usedFlg", "0");
            }
        }
        if ("3".equals(to)) {
            WalletActions.move(req.store, user(req.store, "uid", str(order, "playerId")), 3, number(order, "playerIncomePrice"), "13", "订单收益");
        }
        order.addProperty("orderStatus", "1".equals(to) ? 13 : "3".equals(to) ? 21 : Integer.parseInt(to));
        return new JsonObject();
    }

    /** The customer reviews a finished order (21 -> 30): content, score 1..5. */
    private static JsonObject evaluate(Req req) {
        JsonObject order = order(req);
        if (!str(req.user(), "uid").equals(str(order, "userId")) || status(order) != 21) {
            throw new ActionError("ERR409", "该订单不能评价");
        }
        order.addProperty("score", Math.min(5, Math.max(1, req.num("score", 5))));
        order.addProperty("evaluate", req.str("content") == null ? "" : req.str("content"));
        order.addProperty("orderStatus", 30);
        return new JsonObject();
    }

    /** The customer complains about an order in progress or awaiting review: complainContent, pic1..pic3. */
    private static JsonObject complain(Req req) {
        JsonObject order = order(req);
        int status = status(order);
        if (!str(req.user(), "uid").equals(str(order, "userId")) || (status != 13 && status != 21)
                || number(order, "complainStatus") == 1) {
            throw new ActionError("ERR409", "该订单不能申诉");
        }
        String content = req.str("complainContent");
        if (content == null || content.trim().isEmpty()) {
            throw new ActionError("ERR400", "请输入申诉内容");
        }
        JsonObject complaint = new JsonObject();
        complaint.addProperty("complainContent", content);
        for (String pic : new String[]{"pic1", "pic2", "pic3"}) {
            complaint.addProperty(pic, req.str(pic));
        }
        complaint.addProperty("createTime", time(System.currentTimeMillis()));
        complaint.addProperty("complainStatus", "0");
        complaint.addProperty("complainHandlerTime", "");
        complaint.addProperty("complainResult", "");
        order.add("complain", complaint);
        order.addProperty("complainStatus", 1);
        return new JsonObject();
    }

    /** The complaint on an order of mine; complainStatus "0" waiting, "1" handled. */
    private static JsonObject complainDetail(Req req) {
        JsonObject order = mine(req, str(req.user(), "uid"));
        if (!order.has("complain")) {
            throw new ActionError("ERR404", "该订单没有申诉");
        }
        JsonObject data = order.getAsJsonObject("complain").deepCopy();
        data.addProperty("orderNo", str(order, "orderNo"));
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /** My coupons with the given usedFlg / validFlg ("0" unused / still valid), pageNum from 0. */
    private static JsonObject coupons(Req req) {
        String me = str(req.user(), "userCode");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : req.store.all("coupons")) {
            JsonObject coupon = item.getAsJsonObject();
            if (me.equals(str(coupon, "userCode")) && matches(req, coupon, "usedFlg") && matches(req, coupon, "validFlg")) {
                JsonObject e = coupon.deepCopy();
                e.remove("userCode");
                found.add(e);
            }
        }
        return page(found, req.num("pageNum", 0), req.num("pageSize", 10), "records");
    }

    private static boolean matches(Req req, JsonObject item, String field) {
        return req.str(field) == null || req.str(field).equals(str(item, field));
    }
}
