// Part of the app server stand-in: dynamics ("dynamics"), their comments ("dynamicComments") and
// likes ("dynamicPraises"); a comment or like on another's dynamic leaves them an interaction message.
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class DynamicActions {
    private DynamicActions() {
    }

    static void register(KaiheiServer s) {
        s.action("DynamicSquare", req -> list(req, null));
        s.action("UserDynamicList", DynamicActions::userList);
        s.action("DynamicDetail", req -> entity(req.store, dynamic(req)));
        s.action("UserDynamic", DynamicActions::post);
        s.action("UserDynamicDel", DynamicActions::delete);
        s.action("UserDynamicCommentList", DynamicActions::comments);
        s.action("UserDynamicComment", DynamicActions::comment);
        s.action("UserDynamicPraiseList", DynamicActions::praises);
        s.action("UserDynamicPraise", req -> praise(req, true));
        s.action("UserDynamicPraiseCancel", req -> praise(req, false));
    }

    private static JsonObject dynamic(Req req) {
        JsonObject d = req.store.find("dynamics", "id", req.required("dynamicId"));
        if (d == null) {
            throw new ActionError("ERR404", "动态不存在或已删除");
        }
        return d;
    }

    private static int count(Store store, String name, String id) {
        int n = 0;
        for (JsonElement e : store.all(name)) {
            n += id.equals(e.getAsJsonObject().get("dynamicId").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /** A stored dynamic as PersonDynamicEntity: its author's name and avatar, its counts. */
    static JsonObject entity(Store store, JsonObject d) {
        JsonObject e = d.deepCopy();
        JsonObject author = store.find("users", "userCode", d.get("userCode").getAsString());
        e.addProperty("userId", String.valueOf(author.get("uid").getAsInt()));
        e.add("username", author.get("userName"));
        e.add("avatar", author.get("userHeaderPic"));
        String id = d.get("id").getAsString();
        e.addProperty("comment", String.valueOf(count(store, "dynamicComments", id)));
        e.addProperty("praise", String.valueOf(count(store, "dynamicPraises", id)));
        return e;
    }

    /** Newest first; author limits the list to one user's dynamics. */
    private static JsonObject list(Req req, String author) {
        JsonArray rows = new JsonArray();
        JsonArray all = req.store.all("dynamics");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject d = all.get(i).getAsJsonObject();
            if (author == null || author.equals(d.get("userCode").getAsString())) {
                rows.add(entity(req.store, d));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", rows.size());
        answer.add("records", SocialActions.slice(rows, req.num("page", 0), req.num("size", 10)));
        return answer;
    }

    /** A user's dynamics by uid; without one, the signed-in user's own. */
    private static JsonObject userList(Req req) {
        String uid = req.str("uid");
        JsonObject user = uid == null ? req.user() : req.store.find("users", "uid", uid);
        if (user == null) {
            throw new ActionError("ERR404", "用户不存在");
        }
        return list(req, user.get("userCode").getAsString());
    }

    /** content, address, pic1..pic9 or video1: the uploaded objects' keys, shown from this server's media. */
    private static JsonObject post(Req req) {
        JsonObject me = req.user();
        String content = req.str("content");
        JsonArray pics = new JsonArray();
        String video = null;
        for (int i = 1; i <= 9; i++) {
            String pic = req.str("pic" + i);
            if (pic != null && !pic.isEmpty()) {
                pics.add(req.store.mediaUrl(pic));
            }
        }
        String v = req.str("video1");
        if (v != null && !v.isEmpty()) {
            video = req.store.mediaUrl(v);
        }
        if ((content == null || content.trim().isEmpty()) && pics.size() == 0 && video == null) {
            throw new ActionError("ERR400", "动态内容不能为空");
        }
        if (content != null && content.length() > 140) {
            throw new ActionError("ERR400", "动态内容不得超过140个字符");
        }
        JsonObject d = new JsonObject();
        int id = 1;
        for (JsonElement e : req.store.all("dynamics")) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        d.addProperty("id", String.valueOf(id));
        d.add("userCode", me.get("userCode"));
        d.addProperty("content", content);
        d.add("picList", pics);
        d.addProperty("video", video);
        d.addProperty("address", req.str("address"));
        d.addProperty("dynamicType", video != null ? "2" : "1");
        d.addProperty("createTime", SocialActions.now());
        req.store.all("dynamics").add(d);
        return entity(req.store, d);
    }

    private static JsonObject delete(Req req) {
        JsonObject me = req.user();
        JsonObject d = dynamic(req);
        if (!d.get("userCode").getAsString().equals(me.get("userCode").getAsString())) {
            throw new ActionError("ERR400", "只能删除自己的动态");
        }
        req.store.all("dynamics").remove(d);
        return new JsonObject();
    }

    private static JsonObject comments(Req req) {
        String id = dynamic(req).get("id").getAsString();
        JsonArray rows = new JsonArray();
        for (JsonElement e : req.store.all("dynamicComments")) {
            JsonObject c = e.getAsJsonObject();
            if (id.equals(c.get("dynamicId").getAsString())) {
                JsonObject row = new JsonObject();
                row.add("content", c.get("content"));
                row.add("createTime", c.get("createTime"));
                person(req.store, row, "source", c.get("sourceId"));
                person(req.store, row, "target", c.get("targetId"));
                rows.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", rows);
        return answer;
    }

    private static void person(Store store, JsonObject row, String prefix, JsonElement uid) {
        JsonObject user = uid == null || uid.isJsonNull() ? null : SocialActions.byUid(store, uid.getAsInt());
        if (user != null) {
            row.addProperty(prefix + "Id", uid.getAsString());
            row.add(prefix + "UserCode", user.get("userCode"));
            row.add(prefix + "UserName", user.get("userName"));
            row.add(prefix + "UserHeaderPic", user.get("userHeaderPic"));
        }
    }

    /** commentType 1 on the dynamic, 2 a reply to the user targetId. */
    private static JsonObject comment(Req req) {
        JsonObject me = req.user();
        JsonObject d = dynamic(req);
        String content = req.required("content");
        JsonObject c = new JsonObject();
        c.add("dynamicId", d.get("id"));
        c.add("sourceId", me.get("uid"));
        if ("2".equals(req.str("commentType"))) {
            JsonObject target = SocialActions.byUid(req.store, req.num("targetId", 0));
            if (target == null) {
                throw new ActionError("ERR404", "回复的用户不存在");
            }
            c.add("targetId", target.get("uid"));
        }
        c.addProperty("content", content);
        c.addProperty("createTime", SocialActions.now());
        req.store.all("dynamicComments").add(c);
        notifyOwner(req.store, me, d, "评论了你的动态：" + content);
        return new JsonObject();
    }

    private static JsonObject praises(Req req) {
        String id = dynamic(req).get("id").getAsString();
        JsonArray rows = new JsonArray();
        for (JsonElement e : req.store.all("dynamicPraises")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject user = id.equals(p.get("dynamicId").getAsString()) ? SocialActions.byUid(req.store, p.get("uid").getAsInt()) : null;
            if (user != null) {
                JsonObject row = new JsonObject();
                row.add("userCode", user.get("userCode"));
                row.add("userHeaderPic", user.get("userHeaderPic"));
                rows.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", rows);
        return answer;
    }

    private static JsonObject praise(Req req, boolean on) {
        JsonObject me = req.user();
        JsonObject d = dynamic(req);
        JsonObject mine = null;
        for (JsonElement e : req.store.all("dynamicPraises")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("dynamicId").getAsString().equals(d.get("id").getAsString()) && p.get("uid").getAsInt() == SocialActions.uid(me)) {
                mine = p;
            }
        }
        if (on == (mine != null)) {
            throw new ActionError("ERR400", on ? "已点赞" : "尚未点赞");
        }
        if (on) {
            mine = new JsonObject();
            mine.add("dynamicId", d.get("id"));
            mine.add("uid", me.get("uid"));
            req.store.all("dynamicPraises").add(mine);
            notifyOwner(req.store, me, d, "赞了你的动态");
        } else {
            req.store.all("dynamicPraises").remove(mine);
        }
        return new JsonObject();
    }

    /** An interaction message (type 3) to the dynamic's author, unless it is me. */
    private static void notifyOwner(Store store, JsonObject me, JsonObject d, String text) {
        if (!d.get("userCode").getAsString().equals(me.get("userCode").getAsString())) {
            JsonObject m = new JsonObject();
            m.add("userCode", d.get("userCode"));
            m.addProperty("type", "3");
            m.add("userName", me.get("userName"));
            m.add("userHeaderPic", me.get("userHeaderPic"));
            m.addProperty("msgContent", text);
            m.add("dynamicId", d.get("id"));
            m.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            store.all("messages").add(m);
        }
    }
}
