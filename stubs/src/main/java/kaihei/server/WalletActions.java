// Part of the app server stand-in: a user's balances, kept on the user record.
package kaihei.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static kaihei.server.OrderActions.text;

final class WalletActions {
    private WalletActions() {
    }

    static void register(KaiheiServer server) {
        server.action("UserAccount", WalletActions::account);
    }

    /** Beans (pointCoupon*) and diamonds (masonry*) as numeric text; couponCount my usable coupons. */
    private static JsonObject account(Req req) {
        JsonObject user = req.user();
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"pointCouponBalance", "pointCouponIncome", "masonryBalance", "masonryIncome"}) {
            answer.addProperty(field, String.valueOf(OrderActions.number(user, field)));
        }
        int coupons = 0;
        for (JsonElement item : req.store.all("coupons")) {
            JsonObject coupon = item.getAsJsonObject();
            coupons += text(user, "userCode").equals(text(coupon, "userCode")) && "0".equals(text(coupon, "usedFlg"))
                    && "0".equals(text(coupon, "validFlg")) ? 1 : 0;
        }
        answer.addProperty("couponCount", coupons);
        return answer;
    }
}
