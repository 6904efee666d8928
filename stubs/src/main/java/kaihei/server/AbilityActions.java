// Part of the app server stand-in: companions' skills ("abilities", each with its owner's uid).
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static kaihei.server.OrderActions.text;

final class AbilityActions {
    private AbilityActions() {
    }

    static void register(KaiheiServer server) {
        server.action("PlayerAbilityList", AbilityActions::list);
    }

    /** The skills of uid, or without it my own, with their game's name and icon; income and orderNum are the owner's. */
    private static JsonObject list(Req req) {
        JsonObject owner = req.str("uid") == null ? req.user() : OrderActions.user(req.store, "uid", req.str("uid"));
        JsonArray records = new JsonArray();
        for (JsonElement item : req.store.all("abilities")) {
            if (text(owner, "uid").equals(text(item.getAsJsonObject(), "uid"))) {
                JsonObject e = item.getAsJsonObject().deepCopy();
                e.remove("uid");
                e.remove("quickOrderStatus");
                e.addProperty("title", OrderActions.title(req.store, item.getAsJsonObject()));
                e.addProperty("gameLevel", OrderActions.levelName(req.store, item.getAsJsonObject()));
                JsonObject game = req.store.find("games", "gameId", text(item.getAsJsonObject(), "gameId"));
                if (game != null) {
                    e.add("icon", game.get("gameIcon"));
                }
                records.add(e);
            }
        }
        int taken = 0;
        for (JsonElement order : OrderActions.orders(req.store)) {
            taken += text(owner, "uid").equals(text(order.getAsJsonObject(), "playerId")) ? 1 : 0;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("income", text(owner, "pointCouponIncome"));
        answer.addProperty("orderNum", String.valueOf(taken));
        answer.add("records", records);
        return answer;
    }
}
