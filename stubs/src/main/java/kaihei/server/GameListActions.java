// Part of the app server stand-in: games and the companions who offer them ("games", "abilities",
// companions are the "users" with isPlayer 1).
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GameListActions {
    /** The price bands of the filter drawer: name, minPrice, maxPrice ("" = open). */
    private static final String[][] PRICE_BANDS = {{"15豆以下", "", "15"}, {"15-30豆", "15", "30"}, {"30豆以上", "30", ""}};

    private GameListActions() {
    }

    static void register(KaiheiServer server) {
        server.action("GameInfo", GameListActions::gameInfo);
        server.action("PlayerFilter", GameListActions::playerFilter);
        server.action("PlayerSearchList", GameListActions::playerList);
        server.action("BookPlayerList", GameListActions::playerList);
    }

    /**
     * Every game, grouped by gameType. type "1" (the companions tab) adds the first size
     * recommended games as tabs {name, value: gameId} and totalCount, the companions with a voice
     * intro.
     */
    private static JsonObject gameInfo(Req req) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        JsonArray recommend = new JsonArray();
        int size = req.num("size", Integer.MAX_VALUE);
        for (JsonElement item : req.store.all("games")) {
            JsonObject game = item.getAsJsonObject().deepCopy();
            String type = game.get("gameType").getAsString();
            JsonObject group = groups.computeIfAbsent(type, t -> {
                JsonObject g = new JsonObject();
                g.addProperty("gameType", t);
                g.add("gameTypeName", game.get("gameTypeName"));
                g.add("gameRecord", new JsonArray());
                return g;
            });
            JsonElement recommended = game.remove("recommend");
            if (recommended != null && recommended.getAsBoolean() && recommend.size() < size) {
                JsonObject tab = new JsonObject();
                tab.add("name", game.get("gameName"));
                tab.addProperty("value", game.get("gameId").getAsString());
                recommend.add(tab);
            }
            group.getAsJsonArray("gameRecord").add(game);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", req.store.all("games").size());
        answer.add("records", new JsonArray());
        groups.values().forEach(answer.getAsJsonArray("records")::add);
        if ("1".equals(req.str("type"))) {
            answer.add("recommend", recommend);
            int voiced = 0;
            for (JsonElement item : req.store.all("users")) {
                if (isPlayer(item.getAsJsonObject()) && !abilitiesOf(req.store, item.getAsJsonObject(), 0, true).isEmpty()) {
                    voiced++;
                }
            }
            answer.addProperty("totalCount", String.valueOf(voiced));
        }
        return answer;
    }

    /** The drawer's options: the game's levels and areas {name, code} (none without a game) and the price bands. */
    private static JsonObject playerFilter(Req req) {
        JsonObject game = req.str("gameId") == null ? null : req.store.find("games", "gameId", req.str("gameId"));
        JsonObject answer = new JsonObject();
        answer.add("levelFilters", options(game, "gameLevel", "levelName", "levelCode"));
        answer.add("areaFilters", options(game, "gameAreas", "areaName", "areaCode"));
        JsonArray prices = new JsonArray();
        for (String[] band : PRICE_BANDS) {
            JsonObject price = new JsonObject();
            price.addProperty("name", band[0]);
            price.addProperty("minPrice", band[1]);
            price.addProperty("maxPrice", band[2]);
            prices.add(price);
        }
        answer.add("priceFilters", prices);
        return answer;
    }

    private static JsonArray options(JsonObject game, String list, String name, String code) {
        JsonArray options = new JsonArray();
        if (game != null) {
            for (JsonElement item : game.getAsJsonArray(list)) {
                JsonObject option = new JsonObject();
                option.add("name", item.getAsJsonObject().get(name));
                option.add("code", item.getAsJsonObject().get(code));
                options.add(option);
            }
        }
        return options;
    }

    /**
     * Companions taking orders for gameId (0 or none: any game, by their default skill), filtered
     * by level, area, price band and gender (0 female, 1 male, else any), sorted by sort (0 score,
     * 1 orders, 2 price down, 3 price up), one page of size from page 0.
     */
    private static JsonObject playerList(Req req) {
        int gameId = req.num("gameId", 0);
        int gender = req.num("gender", 2);
        int min = bound(req, "minPrice", Integer.MIN_VALUE);
        int max = bound(req, "maxPrice", Integer.MAX_VALUE);
        List<JsonObject[]> found = new ArrayList<>();
        for (JsonElement item : req.store.all("users")) {
            JsonObject user = item.getAsJsonObject();
            List<JsonObject> skills = abilitiesOf(req.store, user, gameId, false);
            if (!isPlayer(user) || skills.isEmpty() || gender == 0 && isMale(user) || gender == 1 && !isMale(user)) {
                continue;
            }
            JsonObject skill = skills.get(0);
            int price = skill.get("abilityPrice").getAsInt();
            if (matches(req.str("level"), skill, "gameLevel") && matches(req.str("area"), skill, "gameArea")
                    && price >= min && price <= max) {
                found.add(new JsonObject[]{user, skill});
            }
        }
        Comparator<JsonObject[]> order;
        switch (req.num("sort", 0)) {
            case 1: order = Comparator.comparingInt(p -> -p[1].get("orderCount").getAsInt()); break;
            case 2: order = Comparator.comparingInt(p -> -p[1].get("abilityPrice").getAsInt()); break;
            case 3: order = Comparator.comparingInt(p -> p[1].get("abilityPrice").getAsInt()); break;
            default: order = Comparator.comparingDouble(p -> -p[1].get("score").getAsDouble());
        }
        found.sort(order);
        int size = req.num("size", 10);
        int from = Math.min(found.size(), req.num("page", 0) * size);
        JsonArray records = new JsonArray();
        for (JsonObject[] p : found.subList(from, Math.min(found.size(), from + size))) {
            records.add(playerEntity(req.store, p[0], p[1]));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", found.size());
        answer.add("records", records);
        return answer;
    }

    private static JsonObject playerEntity(Store store, JsonObject user, JsonObject skill) {
        JsonObject game = store.find("games", "gameId", skill.get("gameId").getAsString());
        JsonObject ability = new JsonObject();
        ability.add("gameName", game.get("gameName"));
        ability.addProperty("gameLevel", levelName(game, skill.get("gameLevel").getAsString()));
        JsonObject entity = new JsonObject();
        entity.add("uid", user.get("uid"));
        entity.add("name", user.get("userName"));
        entity.add("image", user.get("userHeaderPic"));
        entity.add("online", user.get("online"));
        entity.add("price", skill.get("abilityPrice"));
        entity.add("priceType", skill.get("abilityPriceType"));
        entity.addProperty("orderCount", skill.get("orderCount").getAsString());
        entity.addProperty("score", skill.get("score").getAsString());
        entity.add("voice", skill.get("voice"));
        entity.add("abilities", new JsonArray());
        entity.getAsJsonArray("abilities").add(ability);
        return entity;
    }

    static String levelName(JsonObject game, String code) {
        for (JsonElement level : game.getAsJsonArray("gameLevel")) {
            if (code.equals(level.getAsJsonObject().get("levelCode").getAsString())) {
                return level.getAsJsonObject().get("levelName").getAsString();
            }
        }
        return code;
    }

    /** The user's skills that are approved (30) and taking orders, for gameId (0: all, default first). */
    static List<JsonObject> abilitiesOf(Store store, JsonObject user, int gameId, boolean voicedOnly) {
        List<JsonObject> skills = new ArrayList<>();
        for (JsonElement item : store.all("abilities")) {
            JsonObject skill = item.getAsJsonObject();
            if (skill.get("uid").getAsInt() == user.get("uid").getAsInt()
                    && skill.get("abilityStatus").getAsInt() == 30 && skill.get("serviceStatus").getAsInt() == 1
                    && (gameId == 0 || skill.get("gameId").getAsInt() == gameId)
                    && (!voicedOnly || !skill.get("voice").getAsString().isEmpty())) {
                skills.add(skill);
            }
        }
        skills.sort(Comparator.comparingInt(s -> -s.get("isDefault").getAsInt()));
        return skills;
    }

    static boolean isPlayer(JsonObject user) {
        return user.has("isPlayer") && user.get("isPlayer").getAsInt() == 1;
    }

    static boolean isMale(JsonObject user) {
        return "1".equals(user.get("userGender").getAsString());
    }

    private static boolean matches(String wanted, JsonObject skill, String field) {
        return wanted == null || wanted.isEmpty() || wanted.equals(skill.get(field).getAsString());
    }

    private static int bound(Req req, String name, int open) {
        String value = req.str(name);
        return value == null || value.isEmpty() ? open : req.num(name, open);
    }
}
