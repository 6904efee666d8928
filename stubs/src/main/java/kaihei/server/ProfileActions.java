// Part of the app server stand-in: my profile (counts from "follows" and "visits"), my blacklist
// ("blocks") and feedback ("feedbacks"); links are kept by uid.
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;

final class ProfileActions {
    /** Fields of the user record a client never sees. */
    private static final String[] PRIVATE = {"userPass", "adolescentPassword"};
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
    private static final int[] SIGN_START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private ProfileActions() {
    }

    static void register(KaiheiServer server) {
        server.action("UserInfoBase", ProfileActions::infoBase);
        server.action("UserBlockList", ProfileActions::blockList);
        server.action("UserFeedback", ProfileActions::feedback);
    }

    /** The own profile: the record without secrets, with age, sign and the follow / fan / visitor counts. */
    private static JsonObject infoBase(Req req) {
        JsonObject user = req.user().deepCopy();
        for (String key : PRIVATE) {
            user.remove(key);
        }
        int uid = user.get("uid").getAsInt();
        user.addProperty("followers", String.valueOf(count(req.store, "follows", "uid", uid)));
        user.addProperty("fanCount", String.valueOf(count(req.store, "follows", "attentionId", uid)));
        user.addProperty("viewing", String.valueOf(count(req.store, "visits", "visitedId", uid)));
        LocalDate birthday = birthday(user);
        if (birthday != null) {
            user.addProperty("userAge", String.valueOf(Period.between(birthday, LocalDate.now()).getYears()));
            int month = birthday.getMonthValue() - 1;
            user.addProperty("userConstellation", SIGNS[birthday.getDayOfMonth() < SIGN_START_DAY[month] ? month : (month + 1) % 12]);
        }
        return user;
    }

    /** The users I blocked, a page of {uid, username, avatar, gender, age}. */
    private static JsonObject blockList(Req req) {
        int uid = req.user().get("uid").getAsInt();
        int page = req.num("page", 0);
        int size = req.num("size", 10);
        JsonArray records = new JsonArray();
        int index = 0;
        for (JsonElement item : req.store.all("blocks")) {
            JsonObject block = item.getAsJsonObject();
            if (block.get("uid").getAsInt() != uid || index++ < page * size || records.size() >= size) {
                continue;
            }
            JsonObject blocked = req.store.find("users", "uid", block.get("blockId").getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("uid", blocked.get("uid").getAsInt());
            row.add("username", blocked.get("userName"));
            row.add("avatar", blocked.get("userHeaderPic"));
            row.add("gender", blocked.get("userGender"));
            LocalDate birthday = birthday(blocked);
            if (birthday != null) {
                row.addProperty("age", String.valueOf(Period.between(birthday, LocalDate.now()).getYears()));
            }
            records.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("records", records);
        return answer;
    }

    private static JsonObject feedback(Req req) {
        JsonObject entry = new JsonObject();
        entry.addProperty("userCode", req.user().get("userCode").getAsString());
        entry.addProperty("content", req.required("content"));
        entry.addProperty("contact", req.str("contact"));
        entry.addProperty("imageUrl", req.str("imageUrl"));
        req.store.all("feedbacks").add(entry);
        return new JsonObject();
    }

    private static int count(Store store, String collection, String field, int uid) {
        int n = 0;
        for (JsonElement item : store.all(collection)) {
            n += item.getAsJsonObject().get(field).getAsInt() == uid ? 1 : 0;
        }
        return n;
    }

    private static LocalDate birthday(JsonObject user) {
        JsonElement value = user.get("userBirthday");
        try {
            return value == null || value.isJsonNull() ? null : LocalDate.parse(value.getAsString());
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
