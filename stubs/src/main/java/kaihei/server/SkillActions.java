// Part of the app server stand-in: companions' skills ("abilities", by playerAbilityId and owner uid,
// each of a game in "games") and their reviews ("evaluations", by abilityId).
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import static kaihei.server.Store.str;

final class SkillActions {
    private SkillActions() {
    }

    static void register(KaiheiServer s) {
        s.action("PlayerAbilityDetail", SkillActions::detail);
        s.action("AbilityEvaluationList", SkillActions::evaluations);
    }

    /** A skill with its game's name and icon and its level's name, as GameAbilityEntity reads them. */
    private static JsonObject named(Store store, JsonObject skill) {
        JsonObject game = store.find("games", "gameId", skill.get("gameId").getAsString());
        JsonObject a = skill.deepCopy();
        a.add("title", game.get("gameName"));
        a.add("icon", game.get("gameIcon"));
        a.addProperty("gameLevel", GameListActions.levelName(game, skill.get("gameLevel").getAsString()));
        return a;
    }

    private static JsonObject ability(Req req) {
        JsonObject a = req.store.find("abilities", "playerAbilityId", req.required("abilityId"));
        if (a == null) {
            throw new ActionError("ERR404", "技能不存在");
        }
        return a;
    }

    /** The skill with its owner's profile, the viewer's follow/block state and the newest three reviews. */
    private static JsonObject detail(Req req) {
        JsonObject a = named(req.store, ability(req));
        JsonObject p = SocialActions.profile(req.store, SocialActions.byUid(req.store, a.get("uid").getAsInt()), req.userOrNull());
        JsonObject d = new JsonObject();
        for (String f : new String[]{"uid", "userCode", "userName", "userHeaderPic", "userGender", "userAge", "userLevel", "userLevelIcon", "playerLevelName"}) {
            d.add(f, p.get(f));
        }
        d.add("abilityName", a.get("title"));
        d.add("abilityLevel", a.get("gameLevel"));
        d.add("abilityIntro", a.get("introduce"));
        d.add("abilityAuthPic", a.get("authPic"));
        d.add("abilityRadio", a.get("voice"));
        d.addProperty("abilityPrice", a.get("abilityPrice").getAsInt());
        d.add("abilityPriceType", a.get("abilityPriceType"));
        d.add("abilityScore", a.get("score"));
        d.addProperty("orderCount", a.get("orderCount").getAsString());
        d.add("tagList", a.get("tags"));
        d.add("evaluateList", reviews(req.store, a, 0, 3));
        d.addProperty("isFollowed", "1".equals(str(p, "isFollowed")) ? 1 : 0);
        d.add("isBlocked", p.get("isBlocked"));
        return d;
    }

    private static JsonObject evaluations(Req req) {
        JsonObject answer = new JsonObject();
        answer.add("data", reviews(req.store, ability(req), req.num("page", 0), req.num("size", 10)));
        return answer;
    }

    /** Newest first, each with its reviewer's name, avatar and level. */
    private static JsonArray reviews(Store store, JsonObject a, int page, int size) {
        JsonArray rows = new JsonArray();
        JsonArray all = store.all("evaluations");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject e = all.get(i).getAsJsonObject();
            JsonObject user = e.get("abilityId").getAsInt() == a.get("playerAbilityId").getAsInt()
                    ? store.find("users", "userCode", e.get("userCode").getAsString()) : null;
            if (user != null) {
                JsonObject row = e.deepCopy();
                row.remove("abilityId");
                for (String f : new String[]{"userName", "userHeaderPic", "userLevelIcon", "playerLevelName", "isPlayer"}) {
                    row.add(f, user.get(f));
                }
                rows.add(row);
            }
        }
        return SocialActions.slice(rows, page, size);
    }
}
