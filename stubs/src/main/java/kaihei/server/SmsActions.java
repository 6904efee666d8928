// Part of the app server stand-in: SMS codes ("smsCodes"); the gateway is not rebuilt, the code is
// stored and printed.
package kaihei.server;

import com.google.gson.JsonObject;

import java.util.concurrent.ThreadLocalRandom;

final class SmsActions {
    private SmsActions() {
    }

    static void register(KaiheiServer server) {
        server.action("UserFindPassSendSms", SmsActions::findPassSend);
    }

    /** A new 6-digit code for a registered phone, replacing any earlier one. */
    private static JsonObject findPassSend(Req req) {
        String phone = req.required("userPhone");
        if (req.store.find("users", "userPhone", phone) == null) {
            throw new ActionError("ERR400", "该手机号未注册");
        }
        JsonObject sms = req.store.find("smsCodes", "userPhone", phone);
        if (sms == null) {
            sms = new JsonObject();
            sms.addProperty("userPhone", phone);
            req.store.all("smsCodes").add(sms);
        }
        sms.addProperty("code", String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000)));
        System.out.println("[sms] " + phone + ": " + sms.get("code").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("data", true);
        return answer;
    }
}
