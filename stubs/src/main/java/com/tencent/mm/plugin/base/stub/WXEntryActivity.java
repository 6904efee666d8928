// Stands in for the WeChat app's entry that the OpenSDK sends requests to. A sign-in request
// (SendAuth.Req) is answered at once as if the user agreed, with a code from the WeChat stand-in
// (none signed in: denied); the answer goes back to the caller's .wxapi.WXEntryActivity through
// the SDK's own channel. Other requests are not answered.
package com.tencent.mm.plugin.base.stub;

import android.app.Activity;
import android.os.Bundle;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.stub.WeChat;

public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle in = getIntent().getExtras();
        if (in != null && in.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Req req = new SendAuth.Req(in);
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.transaction = req.transaction;
            resp.state = req.state;
            resp.code = WeChat.authorize();
            resp.errCode = resp.code == null ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK;
            Bundle out = new Bundle();
            resp.toBundle(out);
            out.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = getIntent().getStringExtra("_mmessage_appPackage");
            args.content = "weixin://sendresp";
            args.bundle = out;
            MMessageActV2.send(this, args);
        }
        finish();
    }
}
