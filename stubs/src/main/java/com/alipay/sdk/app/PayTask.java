// Stands in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android). The real one runs
// here but, with no Alipay app on the device, sends the order to Alipay's live gateway and can
// never be paid; this one asks the billing stand-in (kaihei.billing.Billing) instead.
package com.alipay.sdk.app;

import android.app.Activity;

import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import kaihei.billing.Billing;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Pays an app-pay order string (key=value&..., biz_content a JSON with out_trade_no):
     * resultStatus 9000 paid, 6001 the payer did not pay, 4000 an order that can't be paid.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String tradeNo = null;
        try {
            for (String pair : (orderInfo == null ? "" : orderInfo).split("&")) {
                if (pair.startsWith("biz_content=")) {
                    String biz = URLDecoder.decode(pair.substring(12), "UTF-8");
                    tradeNo = JsonParser.parseString(biz).getAsJsonObject().get("out_trade_no").getAsString();
                }
            }
        } catch (UnsupportedEncodingException | RuntimeException e) {
            tradeNo = null;
        }
        Map<String, String> result = new HashMap<>();
        if (tradeNo == null) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败");
        } else if (Billing.ask(tradeNo)) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }
}
