// Part of the app server stand-in: quick orders (闪电下单), the grab and dispatch centres and their settings.
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static kaihei.server.Store.str;
import static kaihei.server.OrderActions.number;

/**
 * A quick order (state 10) names a game, level, gender and time but no companion. Companions who
 * switched that game's skill on in their settings ("quickOrderStatus"; by default on while the
 * skill takes orders) see it in the grab centre and grab it; the customer picks one of them within
 * ten minutes and pays then. The dispatch centre lists the dispatch rooms' orders
 * ("dispatchOrders") for those games.
 */
final class QuickOrderActions {
    private QuickOrderActions() {
    }

    static void register(KaiheiServer server) {
        server.action("QuickOrder", QuickOrderActions::quickOrder);
        server.action("QuickOrderPlayerList", QuickOrderActions::players);
        server.action("SelectPlayer", QuickOrderActions::select);
        server.action("QuickOrderList", QuickOrderActions::grabList);
        server.action("QuickOrderApply", QuickOrderActions::grab);
        server.action("SendOrderList", QuickOrderActions::dispatchList);
        server.action("UserQuickOrderSettings", QuickOrderActions::settings);
        server.action("QuickOrderSettingsUpdate", QuickOrderActions::updateSetting);
    }

    /** gameId, gameLevel (levelCode, "0" any), playerGender (0 female, 1 male, 2 any), serviceTime, count, remark?; data = the orderNo. */
    private static JsonObject quickOrder(Req req) {
        JsonObject game = req.store.find("games", "gameId", req.required("gameId"));
        if (game == null) {
            throw new ActionError("ERR404", "游戏不存在");
        }
        String level = "不限";
        for (JsonElement item : game.getAsJsonArray("gameLevel")) {
            if (req.required("gameLevel").equals(str(item.getAsJsonObject(), "levelCode"))) {
                level = str(item.getAsJsonObject(), "levelName");
            }
        }
        JsonObject order = OrderActions.newOrder(req.store, req.user());
        order.add("gameId", game.get("gameId"));
        order.addProperty("gameName", str(game, "gameName"));
        order.addProperty("gameIcon", str(game, "gameIcon"));
        order.addProperty("gameLevel", level);
        order.addProperty("abilityName", str(game, "gameName"));
        order.addProperty("serviceName", str(game, "gameName"));
        order.addProperty("serviceTime", req.required("serviceTime"));
        order.addProperty("orderCount", Math.max(1, req.num("count", 1)));
        order.addProperty("playerGender", req.num("playerGender", 2));
        order.addProperty("remark", req.str("remark"));
        order.addProperty("orderStatus", 10);
        order.add("applicants", new JsonArray());
        req.store.all("orders").add(order);
        JsonObject answer = new JsonObject();
        answer.addProperty("data", str(order, "orderNo"));
        return answer;
    }

    private static JsonObject myQuickOrder(Req req) {
        JsonObject order = OrderActions.order(req);
        if (!str(req.user(), "uid").equals(str(order, "userId"))) {
            throw new ActionError("ERR404", "订单不存在");
        }
        return order;
    }

    /** The companions who grabbed my quick order, with their price for it. */
    private static JsonObject players(Req req) {
        JsonObject order = myQuickOrder(req);
        List<JsonObject> found = new ArrayList<>();
        JsonArray applicants = order.has("applicants") ? order.getAsJsonArray("applicants") : new JsonArray();
        for (JsonElement uid : applicants) {
            JsonObject player = OrderActions.user(req.store, "uid", uid.getAsString());
            JsonObject ability = OrderActions.ability(req.store, player, str(order, "gameId"));
            JsonObject e = new JsonObject();
            e.addProperty("uid", uid.getAsString());
            e.addProperty("image", str(player, "userHeaderPic"));
            e.addProperty("name", str(player, "userName"));
            e.addProperty("score", str(ability, "score"));
            e.addProperty("voice", str(ability, "voice"));
            e.addProperty("price", str(ability, "abilityPrice"));
            e.addProperty("priceType", str(ability, "abilityPriceType"));
            e.addProperty("orderCount", str(ability, "orderCount"));
            e.addProperty("totalPrice", String.valueOf(price(order, ability)));
            found.add(e);
        }
        JsonObject answer = OrderActions.page(found, req.num("page", 0), req.num("size", 10), "data");
        answer.addProperty("serviceTime", str(order, "serviceTime"));
        answer.addProperty("serviceName", str(order, "serviceName"));
        return answer;
    }

    private static long price(JsonObject order, JsonObject ability) {
        return Math.round(number(ability, "abilityPrice") * number(order, "orderCount"));
    }

    /** The customer picks a companion who grabbed the order and pays: the order waits for acceptance (11). */
    private static JsonObject select(Req req) {
        JsonObject order = myQuickOrder(req);
        if (OrderActions.status(order) != 10) {
            throw new ActionError("ERR409", "该订单已选择过大神");
        }
        if (OrderActions.expired(order)) {
            throw new ActionError("ERR409", "订单已超时");
        }
        String uid = req.required("playerUid");
        boolean grabbed = false;
        for (JsonElement applicant : order.getAsJsonArray("applicants")) {
            grabbed |= applicant.getAsString().equals(uid);
        }
        if (!grabbed) {
            throw new ActionError("ERR404", "该大神没有抢单");
        }
        JsonObject player = OrderActions.user(req.store, "uid", uid);
        JsonObject ability = OrderActions.ability(req.store, player, str(order, "gameId"));
        long price = price(order, ability);
        OrderActions.book(req.store, order, req.user(), player, ability, price, price);
        return new JsonObject();
    }

    /** Whether the skill takes quick and dispatch orders: as set, else while it takes orders at all. */
    private static boolean switchedOn(JsonObject ability) {
        return ability.has("quickOrderStatus") ? "1".equals(str(ability, "quickOrderStatus")) : number(ability, "serviceStatus") == 1;
    }

    /** The games whose skill I switched on for grabbing and dispatch. */
    private static Set<String> myGames(Req req) {
        Set<String> games = new HashSet<>();
        for (JsonObject ability : myAbilities(req)) {
            if (switchedOn(ability)) {
                games.add(str(ability, "gameId"));
            }
        }
        return games;
    }

    private static List<JsonObject> myAbilities(Req req) {
        String uid = str(req.user(), "uid");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement item : req.store.all("abilities")) {
            if (uid.equals(str(item.getAsJsonObject(), "uid"))) {
                mine.add(item.getAsJsonObject());
            }
        }
        return mine;
    }

    /** 0 asks for a woman, 1 for a man (userGender "1"), 2 for either. */
    private static boolean genderFits(JsonObject order, JsonObject player) {
        int wanted = (int) number(order, "playerGender");
        return wanted == 2 || (wanted == 1) == "1".equals(str(player, "userGender"));
    }

    /** Open quick orders for my games that I may grab; isApply 1 once grabbed. */
    private static JsonObject grabList(Req req) {
        JsonObject me = req.user();
        Set<String> games = myGames(req);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : OrderActions.orders(req.store)) {
            JsonObject order = item.getAsJsonObject();
            if (OrderActions.status(order) != 10 || OrderActions.expired(order) || !games.contains(str(order, "gameId"))
                    || str(me, "uid").equals(str(order, "userId")) || !genderFits(order, me)) {
                continue;
            }
            JsonObject e = new JsonObject();
            for (String field : new String[]{"orderNo", "gameName", "gameIcon", "remark", "orderStatus", "orderCount"}) {
                e.add(field, order.get(field));
            }
            e.addProperty("isApply", order.getAsJsonArray("applicants").contains(me.get("uid")) ? 1 : 0);
            e.addProperty("serviceTime", (long) number(order, "serviceTime"));
            e.addProperty("createTime", (long) number(order, "createMillis"));
            e.addProperty("orderTotalPrice", String.valueOf(price(order, OrderActions.ability(req.store, me, str(order, "gameId")))));
            e.addProperty("orderCountdown", String.valueOf(OrderActions.countdown(order)));
            e.addProperty("userName", str(OrderActions.user(req.store, "uid", str(order, "userId")), "userName"));
            found.add(0, e);
        }
        return OrderActions.page(found, req.num("page", 0), req.num("size", 10), "data");
    }

    private static JsonObject grab(Req req) {
        JsonObject me = req.user();
        JsonObject order = OrderActions.order(req);
        if (OrderActions.status(order) != 10 || OrderActions.expired(order) || str(me, "uid").equals(str(order, "userId"))) {
            throw new ActionError("ERR409", "该订单已不能抢");
        }
        if (!myGames(req).contains(str(order, "gameId"))) {
            throw new ActionError("ERR409", "请先在抢派单设置中开启该游戏技能");
        }
        if (!genderFits(order, me)) {
            throw new ActionError("ERR409", "该订单限定了大神性别");
        }
        JsonArray applicants = order.getAsJsonArray("applicants");
        if (applicants.contains(me.get("uid"))) {
            throw new ActionError("ERR409", "您已抢过该订单");
        }
        applicants.add(me.get("uid"));
        return new JsonObject();
    }

    /** Dispatch rooms' orders for my games, newest first; orderStatus 14 while the room is open. */
    private static JsonObject dispatchList(Req req) {
        Set<String> games = myGames(req);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : req.store.all("dispatchOrders")) {
            if (games.contains(str(item.getAsJsonObject(), "gameId"))) {
                found.add(item.getAsJsonObject());
            }
        }
        found.sort((a, b) -> Long.compare((long) number(b, "createTime"), (long) number(a, "createTime")));
        return OrderActions.page(found, req.num("page", 0), req.num("size", 10), "data");
    }

    /** One switch per certified skill of mine: id, abilityId, abilityName, abilityStatus "1" on. */
    private static JsonObject settings(Req req) {
        JsonArray data = new JsonArray();
        for (JsonObject ability : myAbilities(req)) {
            if (number(ability, "abilityStatus") == 30) {
                JsonObject e = new JsonObject();
                e.addProperty("id", str(ability, "playerAbilityId"));
                e.addProperty("abilityId", str(ability, "playerAbilityId"));
                e.addProperty("abilityName", OrderActions.title(req.store, ability));
                e.addProperty("abilityStatus", switchedOn(ability) ? "1" : "0");
                data.add(e);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static JsonObject updateSetting(Req req) {
        String sid = req.required("sid");
        String status = req.required("status");
        if (!status.equals("0") && !status.equals("1")) {
            throw new ActionError("ERR400", "参数 status 只能是 0 或 1");
        }
        for (JsonObject ability : myAbilities(req)) {
            if (sid.equals(str(ability, "playerAbilityId"))) {
                ability.addProperty("quickOrderStatus", status);
                return new JsonObject();
            }
        }
        throw new ActionError("ERR404", "技能不存在");
    }
}
