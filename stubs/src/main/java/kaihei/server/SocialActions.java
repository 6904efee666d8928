// Part of the app server stand-in: homepages, follows ("follows"), blocks ("blocks"), visits
// ("visits") and reports ("reports"), all kept by uid.
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SocialActions {
    private SocialActions() {
    }

    static void register(KaiheiServer s) {
        s.action("UserInfoOther", SocialActions::userInfoOther);
        s.action("UserAttention", req -> follow(req, true));
        s.action("UserAttentionCancel", req -> follow(req, false));
        s.action("UserAttentionList", req -> people(req, "uid", "attentionId"));
        s.action("UserFansList", req -> people(req, "attentionId", "uid"));
        s.action("UserVisitorList", req -> people(req, "visitedId", "uid"));
        s.action("UserBlock", req -> block(req, true));
        s.action("UserBlockCancel", req -> block(req, false));
        s.action("ReportReasonList", SocialActions::reasons);
        s.action("UserReport", SocialActions::report);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    static int uid(JsonObject user) {
        return user.get("uid").getAsInt();
    }

    static JsonObject byUid(Store store, int uid) {
        return store.find("users", "uid", String.valueOf(uid));
    }

    /** The pair (uid, otherId) in a collection of {uid, field} links, or null. */
    static JsonObject link(Store store, String name, int uid, String field, int other) {
        for (JsonElement e : store.all(name)) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("uid").getAsInt() == uid && l.get(field).getAsInt() == other) {
                return l;
            }
        }
        return null;
    }

    static int count(Store store, String name, String field, int value) {
        int n = 0;
        for (JsonElement e : store.all(name)) {
            n += e.getAsJsonObject().get(field).getAsInt() == value ? 1 : 0;
        }
        return n;
    }

    /** A user as others see it (no password, playerLevelIcon "" if none), with counts and the viewer's follow/block state; fans are
     *  counted from the links unless the user holds a figure of its own. */
    public static JsonObject profile(Store store, JsonObject user, JsonObject viewer) {
        JsonObject p = user.deepCopy();
        p.remove("userPass");
        if (!p.has("playerLevelIcon")) {
            p.addProperty("playerLevelIcon", "");
        }
        int uid = uid(user);
        p.addProperty("followers", String.valueOf(count(store, "follows", "uid", uid)));
        if (!user.has("fanCount")) {
            p.addProperty("fanCount", String.valueOf(count(store, "follows", "attentionId", uid)));
        }
        p.addProperty("viewing", String.valueOf(count(store, "visits", "visitedId", uid)));
        if (viewer != null) {
            p.addProperty("isFollowed", link(store, "follows", uid(viewer), "attentionId", uid) != null ? "1" : "0");
            p.addProperty("isBlocked", link(store, "blocks", uid(viewer), "blockId", uid) != null ? 1 : 0);
        }
        return p;
    }

    /** By uid or userCode; a signed-in viewer of another's page is counted as a visitor. */
    private static JsonObject userInfoOther(Req req) {
        String uid = req.str("uid");
        JsonObject user = uid != null ? req.store.find("users", "uid", uid) : req.store.find("users", "userCode", req.str("userCode"));
        if (user == null) {
            throw new ActionError("ERR404", "用户不存在");
        }
        JsonObject viewer = req.userOrNull();
        if (viewer != null && uid(viewer) != uid(user)) {
            JsonObject visit = link(req.store, "visits", uid(viewer), "visitedId", uid(user));
            if (visit == null) {
                visit = new JsonObject();
                visit.addProperty("uid", uid(viewer));
                visit.addProperty("visitedId", uid(user));
                req.store.all("visits").add(visit);
            }
            visit.addProperty("visitTime", now());
        }
        return profile(req.store, user, viewer);
    }

    private static JsonObject target(Req req, String param) {
        JsonObject user = byUid(req.store, req.num(param, 0));
        if (user == null) {
            throw new ActionError("ERR404", "用户不存在");
        }
        return user;
    }

    private static JsonObject follow(Req req, boolean on) {
        JsonObject me = req.user();
        JsonObject other = target(req, "attentionId");
        if (uid(me) == uid(other)) {
            throw new ActionError("ERR400", "不能关注自己");
        }
        JsonObject l = link(req.store, "follows", uid(me), "attentionId", uid(other));
        if (on && l == null) {
            l = new JsonObject();
            l.addProperty("uid", uid(me));
            l.addProperty("attentionId", uid(other));
            l.addProperty("createTime", now());
            req.store.all("follows").add(l);
            fans(other, 1);
        } else if (!on) {
            if (l == null) {
                throw new ActionError("ERR400", "尚未关注该用户");
            }
            req.store.all("follows").remove(l);
            fans(other, -1);
        }
        return profile(req.store, other, me);
    }

    /** A seeded fanCount stands for followers the links don't hold: follows keep it up to date. */
    private static void fans(JsonObject user, int change) {
        if (user.has("fanCount")) {
            user.addProperty("fanCount", String.valueOf(user.get("fanCount").getAsInt() + change));
        }
    }

    /** Rows of the people linked to me: mine is matched on mine, the row's user is read from theirs. */
    private static JsonObject people(Req req, String mine, String theirs) {
        JsonObject me = req.user();
        int page = req.num("page", 0);
        int size = req.num("size", 10);
        String collection = mine.equals("visitedId") ? "visits" : "follows";
        JsonArray rows = new JsonArray();
        JsonArray all = req.store.all(collection);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject l = all.get(i).getAsJsonObject();
            JsonObject other = l.get(mine).getAsInt() == uid(me) ? byUid(req.store, l.get(theirs).getAsInt()) : null;
            if (other != null) {
                JsonObject row = new JsonObject();
                row.addProperty("uid", uid(other));
                row.add("username", other.get("userName"));
                row.add("avatar", other.get("userHeaderPic"));
                row.add("gender", other.get("userGender"));
                row.add("age", other.get("userAge"));
                row.add("lastLoginTime", other.get("lastLoginTime"));
                row.add("visitTime", l.get("visitTime"));
                row.addProperty("eachOther", link(req.store, "follows", uid(me), "attentionId", uid(other)) != null
                        && link(req.store, "follows", uid(other), "attentionId", uid(me)) != null ? 1 : 0);
                rows.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("records", slice(rows, page, size));
        answer.addProperty("total", rows.size());
        return answer;
    }

    static JsonArray slice(JsonArray rows, int page, int size) {
        JsonArray part = new JsonArray();
        for (int i = page * size; i < Math.min(rows.size(), (page + 1) * size); i++) {
            part.add(rows.get(i));
        }
        return part;
    }

    private static JsonObject block(Req req, boolean on) {
        JsonObject me = req.user();
        JsonObject other = target(req, "blockId");
        JsonObject l = link(req.store, "blocks", uid(me), "blockId", uid(other));
        if (on == (l != null)) {
            throw new ActionError("ERR400", on ? "该用户已在黑名单中" : "该用户不在黑名单中");
        }
        if (on) {
            l = new JsonObject();
            l.addProperty("uid", uid(me));
            l.addProperty("blockId", uid(other));
            l.addProperty("createTime", now());
            req.store.all("blocks").add(l);
        } else {
            req.store.all("blocks").remove(l);
        }
        return new JsonObject();
    }

    private static JsonObject reasons(Req req) {
        JsonObject answer = new JsonObject();
        answer.add("data", req.store.all("reportReasons"));
        return answer;
    }

    private static JsonObject report(Req req) {
        JsonObject me = req.user();
        String reason = req.required("reportReason");
        if (req.store.find("reportReasons", "key", reason) == null) {
            throw new ActionError("ERR400", "举报原因无效");
        }
        JsonObject user = req.store.find("users", "userCode", req.required("userCode"));
        if (user == null) {
            throw new ActionError("ERR404", "用户不存在");
        }
        JsonObject r = new JsonObject();
        r.addProperty("uid", uid(me));
        r.add("userCode", user.get("userCode"));
        r.addProperty("reportReason", reason);
        r.addProperty("remark", req.str("remark"));
        req.store.all("reports").add(r);
        return new JsonObject();
    }
}
