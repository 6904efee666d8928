// Part of the app server stand-in: becoming a companion (playerStatus steps), skills ("abilities",
// by uid and gameId), order taking and prices ("prices"), and the companion's month figures ("orders").
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CompanionActions {
    /** An order counted in the month figures: finished. */
    private static final int FINISHED = 15;

    private CompanionActions() {
    }

    static void register(KaiheiServer s) {
        s.action("PlayerEntering", req -> step(req, 0, 10));
        s.action("PlayerEnteringBase", CompanionActions::enteringBase);
        s.action("PlayerEnteringReal", CompanionActions::enteringReal);
        s.action("PlayerGameInfo", CompanionActions::playerGameInfo);
        s.action("GameLevel", CompanionActions::gameLevel);
        s.action("GameAuth", CompanionActions::gameAuth);
        s.action("PlayerAbilityList", CompanionActions::abilityList);
        s.action("PlayerOrdersMode", CompanionActions::ordersMode);
        s.action("PlayerAbilityService", CompanionActions::abilityService);
        s.action("UserOrderRank", CompanionActions::orderRank);
    }

    private static int status(JsonObject user) {
        return user.has("playerStatus") ? user.get("playerStatus").getAsInt() : 0;
    }

    /** Application steps: 0 none, 10 profile, 11 identity, 12 skill, 13 submitted, 30 companion. */
    private static JsonObject step(Req req, int from, int to) {
        JsonObject user = req.user();
        if (status(user) < from) {
            throw new ActionError("ERR400", "请先完成上一步");
        }
        user.addProperty("playerStatus", Math.max(status(user), to));
        return new JsonObject();
    }

    private static JsonObject enteringBase(Req req) {
        String name = req.required("userName");
        step(req, 10, 11);
        JsonObject user = req.user();
        user.addProperty("userName", name);
        user.addProperty("userGender", req.required("userGender"));
        user.addProperty("userMemo", req.str("userMemo"));
        return new JsonObject();
    }

    /** 18 characters: 17 digits, then a digit or X. */
    private static JsonObject enteringReal(Req req) {
        String name = req.required("name");
        String id = req.required("idCardNo");
        if (!id.matches("\\d{17}[\\dXx]")) {
            throw new ActionError("ERR400", "身份证号格式不正确");
        }
        step(req, 11, 12);
        req.user().addProperty("realName", name);
        req.user().addProperty("idCardNo", id);
        return new JsonObject();
    }

    private static JsonObject game(Req req, int gameId) {
        JsonObject game = req.store.find("games", "gameId", String.valueOf(gameId));
        if (game == null) {
            throw new ActionError("ERR400", "游戏不存在");
        }
        return game;
    }

    private static JsonObject ability(Req req, int uid, int gameId) {
        for (JsonElement item : req.store.all("abilities")) {
            JsonObject a = item.getAsJsonObject();
            if (a.get("uid").getAsInt() == uid && a.get("gameId").getAsInt() == gameId) {
                return a;
            }
        }
        return null;
    }

    /** The games by type, each with the status of the user's own skill in it. */
    private static JsonObject playerGameInfo(Req req) {
        int uid = req.user().get("uid").getAsInt();
        Map<String, JsonObject> types = new LinkedHashMap<>();
        for (JsonElement item : req.store.all("games")) {
            JsonObject game = item.getAsJsonObject().deepCopy();
            JsonObject type = types.computeIfAbsent(game.get("gameType").getAsString(), t -> {
                JsonObject o = new JsonObject();
                o.addProperty("gameType", t);
                o.addProperty("gameTypeName", game.get("gameTypeName").getAsString());
                o.add("gameRecord", new JsonArray());
                return o;
            });
            JsonObject own = ability(req, uid, game.get("gameId").getAsInt());
            if (own != null) {
                game.addProperty("abilityStatus", own.get("abilityStatus").getAsString());
            }
            type.getAsJsonArray("gameRecord").add(game);
        }
        JsonObject answer = new JsonObject();
        JsonArray records = new JsonArray();
        types.values().forEach(records::add);
        answer.addProperty("total", records.size());
        answer.add("records", records);
        return answer;
    }

    private static JsonObject gameLevel(Req req) {
        JsonObject game = game(req, req.num("gameId", 0));
        JsonObject answer = new JsonObject();
        answer.add("records", game.get("gameLevel"));
        answer.add("prompt", game.get("prompt"));
        answer.add("sampleImage", game.get("sampleImage"));
        return answer;
    }

    private static JsonObject level(JsonObject game, String levelCode) {
        for (JsonElement level : game.getAsJsonArray("gameLevel")) {
            if (level.getAsJsonObject().get("levelCode").getAsString().equals(levelCode)) {
                return level.getAsJsonObject();
            }
        }
        return null;
    }

    /** A skill for review (abilityStatus 20); a rejected one (31) may be sent again. */
    private static JsonObject gameAuth(Req req) {
        JsonObject user = req.user();
        int uid = user.get("uid").getAsInt();
        int gameId = req.num("gameId", 0);
        JsonObject game = game(req, gameId);
        if (level(game, req.required("levelCode")) == null) {
            throw new ActionError("ERR400", "请选择水平段位");
        }
        if (req.store.uploaded(req.required("authPic")) == null) {
            throw new ActionError("ERR400", "截图未上传成功，请重新上传");
        }
        if (status(user) < 12) {
            throw new ActionError("ERR400", "请先完成上一步");
        }
        JsonObject ability = ability(req, uid, gameId);
        if (ability != null && ability.get("abilityStatus").getAsInt() != 31) {
            throw new ActionError("ERR400", "该技能已提交认证");
        }
        JsonArray abilities = req.store.all("abilities");
        if (ability == null) {
            int id = 0;
            boolean first = true;
            for (JsonElement item : abilities) {
                id = Math.max(id, item.getAsJsonObject().get("playerAbilityId").getAsInt());
                first &= item.getAsJsonObject().get("uid").getAsInt() != uid;
            }
            ability = new JsonObject();
            ability.addProperty("playerAbilityId", id + 1);
            ability.addProperty("uid", uid);
            ability.addProperty("gameId", gameId);
            ability.addProperty("abilityPrice", req.store.all("prices").get(0).getAsJsonObject().get("priceValue").getAsInt());
            ability.addProperty("abilityPriceType", "局");
            ability.addProperty("isDefault", first ? 1 : 0);
            ability.addProperty("orderCount", 0);
            ability.addProperty("score", 0);
            ability.addProperty("serviceStatus", 0);
            abilities.add(ability);
        }
        ability.addProperty("gameLevel", req.required("levelCode"));
        ability.addProperty("authPic", req.str("authPic"));
        ability.addProperty("voice", req.str("voiceMessageUrl"));
        ability.addProperty("abilityStatus", 20);
        user.addProperty("playerStatus", Math.max(status(user), 13));
        return new JsonObject();
    }

    /** An ability as GameAbilityEntity: game title and icon, level name, prices open by its order count. */
    private static JsonObject abilityEntity(Req req, JsonObject stored) {
        JsonObject a = stored.deepCopy();
        JsonObject game = game(req, a.get("gameId").getAsInt());
        a.add("title", game.get("gameName"));
        a.add("icon", game.get("gameIcon"));
        JsonObject level = level(game, a.get("gameLevel").getAsString());
        if (level != null) {
            a.add("gameLevel", level.get("levelName"));
        }
        JsonArray prices = new JsonArray();
        for (JsonElement item : req.store.all("prices")) {
            JsonObject price = item.getAsJsonObject().deepCopy();
            int min = price.remove("minOrders").getAsInt();
            boolean open = a.get("orderCount").getAsInt() >= min;
            price.addProperty("priceStatus", open ? 1 : 0);
            price.addProperty("priceTips", open ? "" : "接单满" + min + "单解锁");
            prices.add(price);
        }
        a.add("priceList", prices);
        return a;
    }

    /** With uid: that companion's approved skills; without: all of mine, and my month figures. */
    private static JsonObject abilityList(Req req) {
        String other = req.str("uid");
        boolean mine = other == null || other.isEmpty();
        int uid = mine ? req.user().get("uid").getAsInt() : req.num("uid", 0);
        JsonArray records = new JsonArray();
        for (JsonElement item : req.store.all("abilities")) {
            JsonObject a = item.getAsJsonObject();
            if (a.get("uid").getAsInt() == uid && (mine || a.get("abilityStatus").getAsInt() == 30)) {
                records.add(abilityEntity(req, a));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("records", records);
        if (mine) {
            int count = 0;
            int income = 0;
            for (JsonObject order : monthOrders(req, uid, Store.thisMonth())) {
                count++;
                income += order.get("playerIncomePrice").getAsInt();
            }
            answer.addProperty("orderNum", String.valueOf(count));
            answer.addProperty("income", String.valueOf(income));
        }
        return answer;
    }

    private static JsonObject ownApproved(Req req) {
        int id = req.num("abilityId", 0);
        JsonObject a = req.store.find("abilities", "playerAbilityId", String.valueOf(id));
        if (a == null || a.get("uid").getAsInt() != req.user().get("uid").getAsInt()) {
            throw new ActionError("ERR400", "技能不存在");
        }
        if (a.get("abilityStatus").getAsInt() != 30) {
            throw new ActionError("ERR400", "技能审核通过后才能接单");
        }
        return a;
    }

    /** type 2: taking orders for one skill on (status 1) or off (0). */
    private static JsonObject ordersMode(Req req) {
        if (!"2".equals(req.required("type"))) {
            throw new ActionError("ERR400", "不支持的接单模式");
        }
        int status = req.num("status", -1);
        if (status != 0 && status != 1) {
            throw new ActionError("ERR400", "参数 status 无效");
        }
        ownApproved(req).addProperty("serviceStatus", status);
        return new JsonObject();
    }

    private static JsonObject abilityService(Req req) {
        JsonObject stored = ownApproved(req);
        String priceId = req.required("priceId");
        for (JsonElement item : abilityEntity(req, stored).getAsJsonArray("priceList")) {
            JsonObject price = item.getAsJsonObject();
            if (price.get("priceId").getAsString().equals(priceId)) {
                if (price.get("priceStatus").getAsInt() != 1) {
                    throw new ActionError("ERR400", price.get("priceTips").getAsString());
                }
                stored.add("abilityPrice", price.get("priceValue"));
                return new JsonObject();
            }
        }
        throw new ActionError("ERR400", "价格不存在");
    }

    /** "yyyy-MM" of a yyyy-MM-dd date, or of today. */
    private static String month(String date) {
        return date != null && date.length() >= 7 ? date.substring(0, 7) : Store.thisMonth();
    }

    private static List<JsonObject> monthOrders(Req req, int playerId, String month) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement item : OrderActions.orders(req.store)) {
            JsonObject o = item.getAsJsonObject();
            if (String.valueOf(playerId).equals(Store.str(o, "playerId")) && o.get("orderStatus").getAsInt() == FINISHED
                    && o.get("createTime").getAsString().startsWith(month)) {
                orders.add(o);
            }
        }
        return orders;
    }

    /** My customers in the month of date, by what they spent on my finished orders. */
    private static JsonObject orderRank(Req req) {
        int uid = req.user().get("uid").getAsInt();
        Map<Integer, Integer> spent = new LinkedHashMap<>();
        int income = 0;
        for (JsonObject order : monthOrders(req, uid, month(req.required("date")))) {
            spent.merge(order.get("userId").getAsInt(), order.get("totalPrice").getAsInt(), Integer::sum);
            income += order.get("playerIncomePrice").getAsInt();
        }
        List<Map.Entry<Integer, Integer>> ranked = new ArrayList<>(spent.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray records = new JsonArray();
        for (Map.Entry<Integer, Integer> entry : ranked) {
            JsonObject customer = req.store.find("users", "uid", String.valueOf(entry.getKey()));
            JsonObject row = new JsonObject();
            row.addProperty("userId", entry.getKey());
            for (String field : new String[]{"userName", "userHeaderPic", "userLevelIcon", "playerLevelIcon"}) {
                if (customer != null && customer.has(field)) {
                    row.add(field, customer.get(field));
                }
            }
            row.addProperty("value", String.valueOf(entry.getValue()));
            records.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("income", String.valueOf(income));
        answer.add("records", records);
        return answer;
    }
}
