// Part of the app server stand-in: children (adolescent) mode, kept on the user record
// (modeStatus, adolescentPassword); password appeals go to "adolescentAppeals".
package kaihei.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AdolescentActions {
    private AdolescentActions() {
    }

    static void register(KaiheiServer server) {
        server.action("UserAdolescentModeStatus", AdolescentActions::status);
        server.action("UserAdolescentModeUpdate", AdolescentActions::update);
        server.action("AdolescentModePasswordCheck", AdolescentActions::check);
        server.action("AdolescentModePasswordForget", AdolescentActions::forget);
    }

    /** modeStatus 1 = on; a guest has no stored mode and gets 0. */
    private static JsonObject status(Req req) {
        JsonObject user = req.userOrNull();
        JsonObject answer = new JsonObject();
        answer.addProperty("modeStatus", user == null ? 0 : user.get("modeStatus").getAsInt());
        return answer;
    }

    /** status 1 turns the mode on with a new 4-digit password; status 0 turns it off if the password matches. */
    private static JsonObject update(Req req) {
        JsonObject user = req.user();
        String password = req.required("password");
        if (req.num("status", 1) == 1) {
            if (!password.matches("\\d{4}")) {
                throw new ActionError("ERR400", "请输入4位数字密码");
            }
            user.addProperty("adolescentPassword", password);
            user.addProperty("modeStatus", 1);
        } else if (matches(user, password)) {
            user.addProperty("modeStatus", 0);
        } else {
            throw new ActionError("ERR400", "密码错误，请重新输入");
        }
        return status(req);
    }

    private static JsonObject check(Req req) {
        JsonObject answer = status(req);
        answer.addProperty("data", matches(req.user(), req.required("password")));
        return answer;
    }

    /** An appeal to reset the password: takes the UserFindPassSendSms code sent to the mobile; staff handle it later. */
    private static JsonObject forget(Req req) {
        JsonObject appeal = new JsonObject();
        appeal.addProperty("userCode", req.user().get("userCode").getAsString());
        appeal.addProperty("name", req.required("name"));
        appeal.addProperty("idCardNo", req.required("idCardNo"));
        appeal.addProperty("mobile", req.required("mobile"));
        String code = req.required("code");
        JsonObject sms = null;
        for (JsonElement item : req.store.all("sms")) {
            JsonObject o = item.getAsJsonObject();
            if (o.get("userPhone").getAsString().equals(req.str("mobile")) && o.get("code").getAsString().equals(code)
                    && o.get("purpose").getAsString().equals("findPass")) {
                sms = o;
            }
        }
        if (sms == null) {
            throw new ActionError("ERR003", "验证码错误");
        }
        sms.addProperty("code", "");
        appeal.addProperty("status", "pending");
        req.store.all("adolescentAppeals").add(appeal);
        JsonObject answer = new JsonObject();
        answer.addProperty("data", true);
        return answer;
    }

    private static boolean matches(JsonObject user, String password) {
        JsonElement stored = user.get("adolescentPassword");
        return stored != null && stored.getAsString().equals(password);
    }
}
