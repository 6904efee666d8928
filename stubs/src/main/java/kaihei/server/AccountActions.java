// Part of the app server stand-in: accounts ("users"), logins, SMS codes ("sms") and IM signatures.
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.stub.ImSign;
import com.tencent.mm.stub.WeChat;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import static kaihei.server.Store.text;

/**
 * A user's password is its "userPass" text (empty: none set); answers carry userPass 1 when one is
 * set. An SMS code is issued per phone and purpose, kept in "sms", printed (the SMS gateway), and
 * used up by the submit that checks it.
 */
final class AccountActions {
    private static final SecureRandom random = new SecureRandom();
    private static final String[] EDITABLE = {"userName", "userGender", "userProvince", "userCity", "userHeaderPic",
            "userOccupation", "userHobby", "userMemo", "userBirthday", "userRadio"};
    private static final List<String> KEPT_WHEN_EMPTY = Arrays.asList("userProvince", "userCity", "userBirthday", "userHeaderPic");

    private AccountActions() {
    }

    static void register(KaiheiServer server) {
        server.action("UserLogin", AccountActions::login);
        server.action("UserVerifyLoginSendSms", req -> sendSms(req, "login"));
        server.action("UserVerifyLoginSubmit", AccountActions::verifyLogin);
        server.action("UserInitPass", AccountActions::initPass);
        server.action("UserAuthWx", AccountActions::authWx);
        server.action("UserBindWx", AccountActions::bindWx);
        server.action("UserInfoEdit", AccountActions::edit);
        server.action("UserFindPassSendSms", AccountActions::findPassSendSms);
        server.action("UserFindPassSubmit", AccountActions::findPassSubmit);
        server.action("UserLogout", AccountActions::logout);
        server.action("UserImSign", AccountActions::imSign);
        server.action("RefreshUserImSign", AccountActions::imSign);
    }

    private static JsonObject login(Req req) {
        JsonObject user = req.store.find("users", "userPhone", req.required("userPhone"));
        String pass = user == null ? "" : text(user, "userPass");
        if (pass.isEmpty() || !pass.equals(req.required("userPass"))) {
            throw new ActionError("ERR001", "手机号或密码错误");
        }
        return session(req, user);
    }

    private static JsonObject sendSms(Req req, String purpose) {
        String phone = req.required("userPhone");
        if (!phone.matches("1\\d{10}")) {
            throw new ActionError("ERR002", "手机号格式不正确");
        }
        JsonObject sms = null;
        for (JsonElement item : req.store.all("sms")) {
            JsonObject o = item.getAsJsonObject();
            if (phone.equals(o.get("userPhone").getAsString()) && purpose.equals(o.get("purpose").getAsString())) {
                sms = o;
            }
        }
        if (sms == null) {
            sms = new JsonObject();
            sms.addProperty("userPhone", phone);
            sms.addProperty("purpose", purpose);
            req.store.all("sms").add(sms);
        }
        String code = String.format("%04d", random.nextInt(10000));
        sms.addProperty("code", code);
        System.out.println("[sms] " + phone + ": 您的验证码是 " + code);
        JsonObject answer = new JsonObject();
        answer.addProperty("data", true);
        return answer;
    }

    /** Uses up the code issued to the phone for the purpose; a wrong or used code is an error. */
    private static void checkSms(Req req, String phone, String purpose) {
        String code = req.required("smsCode");
        for (JsonElement item : req.store.all("sms")) {
            JsonObject o = item.getAsJsonObject();
            if (phone.equals(o.get("userPhone").getAsString()) && purpose.equals(o.get("purpose").getAsString())
                    && code.equals(o.get("code").getAsString())) {
                o.addProperty("code", "");
                return;
            }
        }
        throw new ActionError("ERR003", "验证码错误");
    }

    /** The user with the phone, or a new one (no password, no gender) registered with it. */
    private static JsonObject userByPhone(Req req, String phone) {
        JsonObject user = req.store.find("users", "userPhone", phone);
        if (user != null) {
            return user;
        }
        int uid = 10001;
        for (JsonElement item : req.store.all("users")) {
            uid = Math.max(uid, item.getAsJsonObject().get("uid").getAsInt() + 1);
        }
        user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("userId", uid);
        user.addProperty("userCode", String.valueOf(uid));
        user.addProperty("userName", "用户" + phone.substring(7));
        user.addProperty("userPhone", phone);
        user.addProperty("userPass", "");
        user.addProperty("userGender", "");
        user.addProperty("modeStatus", 0);
        user.addProperty("selfInviteCode", "K" + uid);
        req.store.all("users").add(user);
        return user;
    }

    private static JsonObject verifyLogin(Req req) {
        String phone = req.required("userPhone");
        checkSms(req, phone, "login");
        JsonObject user = userByPhone(req, phone);
        String invite = req.str("inviteCode");
        if (invite != null && !invite.isEmpty() && !user.has("inviteCode")) {
            user.addProperty("inviteCode", invite);
        }
        return session(req, user);
    }

    private static JsonObject initPass(Req req) {
        req.user().addProperty("userPass", req.required("initPass"));
        return new JsonObject();
    }

    /** A known WeChat account logs in; an unbound one gets its accessToken and openId to bind. */
    private static JsonObject authWx(Req req) {
        String[] grant = WeChat.exchange(req.required("code"));
        if (grant == null) {
            throw new ActionError("ERR004", "微信授权失败");
        }
        JsonObject user = req.store.find("users", "wxOpenId", grant[1]);
        JsonObject answer = user == null ? new JsonObject() : session(req, user);
        answer.addProperty("accessToken", grant[0]);
        answer.addProperty("openId", grant[1]);
        return answer;
    }

    private static JsonObject bindWx(Req req) {
        String phone = req.required("userPhone");
        String openId = req.required("openId");
        if (!WeChat.owns(req.required("accessToken"), openId)) {
            throw new ActionError("ERR004", "微信授权失败");
        }
        checkSms(req, phone, "login");
        JsonObject user = userByPhone(req, phone);
        user.addProperty("wxOpenId", openId);
        return session(req, user);
    }

    /**
     * Sets the fields sent. The profile form (it always sends userMemo) sends "" or "null" for the
     * region, birthday and avatar it leaves as they are, and its userPic1..n replace the pictures.
     */
    private static JsonObject edit(Req req) {
        JsonObject user = req.user();
        String name = req.str("userName");
        if (name != null && name.trim().isEmpty()) {
            throw new ActionError("ERR400", "昵称不能为空");
        }
        for (String field : EDITABLE) {
            String value = req.str(field);
            if (value != null && !(KEPT_WHEN_EMPTY.contains(field) && (value.isEmpty() || "null".equals(value)))) {
                user.addProperty(field, value);
            }
        }
        if (req.str("userMemo") != null) {
            JsonArray pics = new JsonArray();
            for (int i = 1; req.str("userPic" + i) != null; i++) {
                pics.add(req.str("userPic" + i));
            }
            user.add("picList", pics);
        }
        return new JsonObject();
    }

    private static JsonObject findPassSendSms(Req req) {
        if (req.store.find("users", "userPhone", req.required("userPhone")) == null) {
            throw new ActionError("ERR005", "该手机号未注册");
        }
        return sendSms(req, "findPass");
    }

    private static JsonObject findPassSubmit(Req req) {
        String phone = req.required("userPhone");
        String pass = req.required("userPass");
        checkSms(req, phone, "findPass");
        req.store.find("users", "userPhone", phone).addProperty("userPass", pass);
        return new JsonObject();
    }

    private static JsonObject logout(Req req) {
        req.user();
        req.store.endSession(req.token);
        return new JsonObject();
    }

    /** An IM signature for the logged-in user, checked by the IM stand-in at login. */
    private static JsonObject imSign(Req req) {
        String userCode = req.user().get("userCode").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("userCode", userCode);
        answer.addProperty("userSign", ImSign.sign(userCode));
        return answer;
    }

    /** A new login of the user: what UserInfoEntity reads. */
    private static JsonObject session(Req req, JsonObject user) {
        String userCode = user.get("userCode").getAsString();
        Store.Session session = req.store.issueSession(userCode);
        JsonObject answer = new JsonObject();
        answer.addProperty("userCode", userCode);
        answer.addProperty("userToken", session.token);
        answer.addProperty("userKey", session.key);
        answer.addProperty("userPass", text(user, "userPass").isEmpty() ? 0 : 1);
        answer.addProperty("userGender", text(user, "userGender"));
        return answer;
    }
}
