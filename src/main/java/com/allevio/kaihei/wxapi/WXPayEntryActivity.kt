/*
 * Receives WeChat Pay's result and announces a completed payment on the event bus.
 */
package com.allevio.kaihei.wxapi

import android.app.Activity
import android.os.Bundle
import com.allevio.module_common_business.config.EventConfig
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat Pay answers here. A paid result posts WECHAT_PAY_SUCCESS, on which the recharge screen
 * refreshes the balance and opens the success screen.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).handleIntent(intent, this)
        // No UI: the activity closes as soon as the intent has been passed to the SDK.
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // For a null response the safe call yields null, so nothing posts; only a pay-type
        // response with ERR_OK posts, and failed or cancelled payments stay silent.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            RxBusHelper.post(BaseEvent.withType(EventConfig.WECHAT_PAY_SUCCESS))
        }
    }
}
