// Part of the app server stand-in: a user's card as a room shows it, following ("follows", by uid)
// and user reports ("reports", reasons from "reportReasons").
package kaihei.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class RoomCardActions {
    private RoomCardActions() {
    }

    static void register(KaiheiServer s) {
        s.action("UserInfoOther", RoomCardActions::userInfoOther);
        s.action("UserAttention", req -> follow(req, true));
        s.action("UserAttentionCancel", req -> follow(req, false));
        s.action("ReportReasonList", req -> {
            JsonObject answer = new JsonObject();
            answer.add("data", req.store.all("reportReasons"));
            return answer;
        });
        s.action("UserReport", RoomCardActions::report);
    }

    /** By uid or userCode: the user without secrets, fans counted from the follows unless seeded, the viewer's isFollowed. */
    private static JsonObject userInfoOther(Req req) {
        String uid = req.str("uid");
        JsonObject user = uid != null ? req.store.find("users", "uid", uid) : req.store.find("users", "userCode", req.str("userCode"));
        if (user == null) {
            throw new ActionError("ERR404", "用户不存在");
        }
        JsonObject card = user.deepCopy();
        card.remove("userPass");
        card.remove("userPhone");
        if (!card.has("playerLevelIcon")) {
            card.addProperty("playerLevelIcon", "");
        }
        if (!card.has("fanCount")) {
            card.addProperty("fanCount", String.valueOf(count(req.store, "attentionId", card.get("uid").getAsInt())));
        }
        JsonObject viewer = req.userOrNull();
        card.addProperty("isFollowed", viewer != null && link(req.store, viewer, card.get("uid").getAsInt()) != null ? "1" : "0");
        return card;
    }

    private static JsonObject follow(Req req, boolean on) {
        JsonObject me = req.user();
        JsonObject other = req.store.find("users", "uid", String.valueOf(req.num("attentionId", 0)));
        if (other == null) {
            throw new ActionError("ERR404", "用户不存在");
        }
        int uid = other.get("uid").getAsInt();
        if (uid == me.get("uid").getAsInt()) {
            throw new ActionError("ERR400", "不能关注自己");
        }
        JsonObject held = link(req.store, me, uid);
        if (on == (held != null)) {
            throw new ActionError("ERR400", on ? "已关注该用户" : "尚未关注该用户");
        }
        if (on) {
            JsonObject follow = new JsonObject();
            follow.add("uid", me.get("uid"));
            follow.addProperty("attentionId", uid);
            follow.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            req.store.all("follows").add(follow);
        } else {
            req.store.all("follows").remove(held);
        }
        if (other.has("fanCount")) {
            other.addProperty("fanCount", String.valueOf(other.get("fanCount").getAsInt() + (on ? 1 : -1)));
        }
        return new JsonObject();
    }

    private static JsonObject report(Req req) {
        JsonObject me = req.user();
        String reason = req.required("reportReason");
        if (req.store.find("reportReasons", "key", reason) == null) {
            throw new ActionError("ERR400", "举报原因无效");
        }
        if (req.store.find("users", "userCode", req.required("userCode")) == null) {
            throw new ActionError("ERR404", "用户不存在");
        }
        JsonObject report = new JsonObject();
        report.add("uid", me.get("uid"));
        report.addProperty("userCode", req.str("userCode"));
        report.addProperty("reportReason", reason);
        report.addProperty("remark", req.str("remark"));
        req.store.all("reports").add(report);
        return new JsonObject();
    }

    private static JsonObject link(Store store, JsonObject me, int attentionId) {
        for (JsonElement item : store.all("follows")) {
            JsonObject follow = item.getAsJsonObject();
            if (follow.get("uid").getAsInt() == me.get("uid").getAsInt() && follow.get("attentionId").getAsInt() == attentionId) {
                return follow;
            }
        }
        return null;
    }

    private static int count(Store store, String field, int uid) {
        int n = 0;
        for (JsonElement item : store.all("follows")) {
            n += item.getAsJsonObject().get(field).getAsInt() == uid ? 1 : 0;
        }
        return n;
    }
}
