/*
 * Receives WeChat's answers to a sign-in request and passes a granted auth code on through a
 * shared field and the event bus.
 */
package com.allevio.kaihei.wxapi

import android.app.Activity
import android.os.Bundle
import com.allevio.module_common_business.config.CommonConfig
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.utils.AppUtil
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat answers here. An agreed sign-in leaves its code in CommonConfig.WECHAT_AUTH_CODE and posts
 * COMMON_WECHAT_AUTH_SUCCESS, on which the open login screen signs in with it.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, AppUtil.WX_APP_ID, true).handleIntent(intent, this)
        // The activity shows nothing; it closes right after handing the intent to the SDK, which
        // calls back onReq or onResp.
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Only a SendAuth answer with ERR_OK goes on; denied, cancelled or other responses post
        // nothing.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The code is stored before the post, so a subscriber that reads it on the event finds
            // it set.
            CommonConfig.WECHAT_AUTH_CODE = resp.code
            RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_WECHAT_AUTH_SUCCESS))
        }
    }
}
