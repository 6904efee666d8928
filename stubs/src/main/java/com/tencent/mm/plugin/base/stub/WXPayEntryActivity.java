// Stands in for the WeChat app's pay entry that the OpenSDK sends a PayReq to (the class the
// app names in its metadata com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME). The payer is
// asked through the billing stand-in; the PayResp (0 paid, -2 not paid) goes back to the caller's
// .wxapi.WXPayEntryActivity through the SDK's own channel.
package com.tencent.mm.plugin.base.stub;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import kaihei.billing.Billing;

public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle in = getIntent().getExtras();
        if (in != null) {
            PayReq req = new PayReq();
            req.fromBundle(in);
            PayResp resp = new PayResp();
            resp.transaction = req.transaction;
            resp.prepayId = req.prepayId;
            resp.extData = req.extData;
            resp.errCode = Billing.ask(req.prepayId) ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            Bundle out = new Bundle();
            resp.toBundle(out);
            out.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = getIntent().getStringExtra("_mmessage_appPackage");
            args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
            args.content = "weixin://sendresp";
            args.bundle = out;
            MMessageActV2.send(this, args);
        }
        finish();
    }
}
