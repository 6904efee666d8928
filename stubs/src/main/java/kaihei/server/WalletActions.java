// Part of the app server stand-in: the wallet. Balances on the user record, bills
// ("accountRecords"), recharge orders ("recharges") paid through the billing stand-in.
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.UUID;

import kaihei.billing.Billing;
import static kaihei.server.Store.text;

/**
 * Accounts by accountType: 1 beans (pointCouponBalance), 2 diamonds (masonryBalance), 3 bean
 * income, 4 diamond income. One yuan buys one bean or 100 diamonds; a bean exchanges for 100
 * diamonds. Bill processType: 10 recharge, 11 pay, 12 exchange, 13 income, 14 exchange income.
 */
final class WalletActions {
    private static final String MASONRY = "AndroidMasonryRecharge";
    private static final String[] FIELDS = {null, "pointCouponBalance", "masonryBalance", "pointCouponIncome", "masonryIncome"};
    private static final String[] NAMES = {null, "豆子余额", "钻石余额", "豆子收益", "钻石收益"};

    private WalletActions() {
    }

    static void register(KaiheiServer server) {
        server.action("UserAccount", WalletActions::account);
        server.action("RechargeChannel", WalletActions::channels);
        server.action("UserPointCouponRecharge", req -> recharge(req, "AndroidPointCouponRecharge"));
        server.action("UserMasonryRecharge", req -> recharge(req, MASONRY));
        server.action("UserAccountRecord", WalletActions::records);
        server.action("UserPointCouponExchange", WalletActions::exchange);
    }

    private static JsonObject account(Req req) {
        JsonObject user = req.user();
        JsonObject answer = new JsonObject();
        for (int account = 1; account < FIELDS.length; account++) {
            answer.addProperty(FIELDS[account], BigDecimal.valueOf(balance(user, account)).stripTrailingZeros().toPlainString());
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

    private static JsonObject channels(Req req) {
        String type = req.required("type");
        JsonArray channels = new JsonArray();
        for (JsonElement item : req.store.all("rechargeChannels")) {
            if (type.equals(text(item.getAsJsonObject(), "type"))) {
                JsonObject channel = item.getAsJsonObject().deepCopy();
                channel.remove("type");
                channels.add(channel);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("channels", channels);
        return answer;
    }

    /** EXCHANGE pays diamonds with beans at once; WeChat and Alipay open a payment credited when paid. */
    private static JsonObject recharge(Req req, String type) {
        JsonObject user = req.user();
        double amount = positive(req.str("rechargeAmount"), "充值金额有误");
        String channel = req.required("rechargeChannel");
        boolean offered = false;
        for (JsonElement item : req.store.all("rechargeChannels")) {
            offered |= type.equals(text(item.getAsJsonObject(), "type")) && channel.equals(text(item.getAsJsonObject(), "channelCode"));
        }
        if (!offered) {
            throw new ActionError("ERR400", "暂未开通此支付渠道");
        }
        boolean diamonds = MASONRY.equals(type);
        double credit = diamonds ? amount * 100 : amount;
        String memo = diamonds ? "钻石充值" : "豆子充值";
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("userCode", req.userCode);
        order.addProperty("linkId", req.str("linkId"));
        order.addProperty("rechargeType", type);
        order.addProperty("rechargeChannel", channel);
        order.addProperty("rechargeAmount", amount);
        order.addProperty("status", "UNPAID");
        JsonObject parm = new JsonObject();
        String orderNo = order.get("orderNo").getAsString();
        if ("EXCHANGE".equals(channel)) {
            move(req.store, user, 1, -amount, "12", "兑换钻石");
            move(req.store, user, 2, credit, "14", "豆子兑换");
            order.addProperty("status", "PAID");
        } else {
            Store store = req.store;
            String payment = Billing.open(orderNo, () -> {
                synchronized (store) {
                    move(store, user, diamonds ? 2 : 1, credit, "10", memo);
                    order.addProperty("status", "PAID");
                }
            });
            if ("COUPON_WX".equals(channel)) {
                JsonObject wx = new JsonObject();
                wx.addProperty("partnerid", "kaihei");
                wx.addProperty("prepayid", payment);
                wx.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.addProperty("package", "Sign=WXPay");
                wx.addProperty("sign", Crypto.md5(wx.toString()));
                parm.addProperty("payUrl", wx.toString());
            } else {
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", orderNo);
                biz.addProperty("total_amount", String.format("%.2f", amount));
                biz.addProperty("subject", memo);
                try {
                    parm.addProperty("payUrl", "app_id=kaihei&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                            + URLEncoder.encode(biz.toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        req.store.all("recharges").add(order);
        JsonObject answer = new JsonObject();
        answer.addProperty("orderNo", orderNo);
        answer.addProperty("rechargeType", type);
        answer.addProperty("rechargeChannel", channel);
        answer.add("rechargeParm", parm);
        return answer;
    }

    /** The user's bills of one account, newest first, page (from 0) of size. */
    private static JsonObject records(Req req) {
        String userCode = text(req.user(), "userCode");
        String account = req.required("accountType");
        String process = req.str("processType");
        int skip = req.num("page", 0) * req.num("size", 10);
        JsonArray all = req.store.all("accountRecords");
        JsonArray records = new JsonArray();
        for (int i = all.size() - 1; i >= 0 && records.size() < req.num("size", 10); i--) {
            JsonObject record = all.get(i).getAsJsonObject();
            if (userCode.equals(text(record, "userCode")) && account.equals(text(record, "accountType"))
                    && (process == null || process.isEmpty() || process.equals(text(record, "processType"))) && skip-- <= 0) {
                records.add(record);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("records", records);
        return answer;
    }

    /** type 2: bean income to diamonds. */
    private static JsonObject exchange(Req req) {
        JsonObject user = req.user();
        if (!"2".equals(req.str("type"))) {
            throw new ActionError("ERR400", "暂不支持该兑换");
        }
        double amount = positive(req.str("amount"), "兑换数量有误");
        move(req.store, user, 3, -amount, "12", "兑换钻石");
        move(req.store, user, 2, amount * 100, "14", "收益兑换");
        return new JsonObject();
    }

    /** Changes an account's balance by amount and writes the bill; never below 0. */
    static void move(Store store, JsonObject user, int account, double amount, String processType, String memo) {
        double balance = balance(user, account) + amount;
        if (balance < 0) {
            throw new ActionError("ERR402", NAMES[account] + "不足");
        }
        user.addProperty(FIELDS[account], balance);
        JsonObject record = new JsonObject();
        record.addProperty("userCode", text(user, "userCode"));
        record.addProperty("accountType", String.valueOf(account));
        record.addProperty("processType", processType);
        record.addProperty("cashMemo", memo);
        record.addProperty("cashAmount", Math.abs(amount));
        record.addProperty("cashTime", System.currentTimeMillis());
        record.addProperty("type", account % 2 == 1 ? "400101" : "400201");
        store.all("accountRecords").add(record);
    }

    private static double balance(JsonObject user, int account) {
        JsonElement value = user.get(FIELDS[account]);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    private static double positive(String text, String error) {
        try {
            double value = Double.parseDouble(text);
            if (value > 0 && !Double.isInfinite(value)) {
                return value;
            }
        } catch (NullPointerException | NumberFormatException e) {
            // answered below
        }
        throw new ActionError("ERR400", error);
    }
}
