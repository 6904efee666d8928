/*
 * Handles taps on push notifications. For app-launch messages it brings the app forward and, when
 * the message extras carry a non-empty url, posts a jump event with that url on the app's event
 * bus after a short delay. The other overrides only forward to the base handler.
 */
package com.allevio.kaihei

import android.content.Context
import android.os.Handler
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.utils.AppUtil
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import java.util.HashMap

class UpushCustomMessageHandler : UmengNotificationClickHandler() {
    override fun dealWithCustomAction(context: Context?, msg: UMessage?) {
        super.dealWithCustomAction(context, msg)
    }

    override fun openUrl(context: Context?, msg: UMessage?) {
        super.openUrl(context, msg)
    }

    override fun launchApp(context: Context?, msg: UMessage?) {
        super.openUrl(context, msg)
        dealWithUrl(context, msg)
    }

    private fun dealWithUrl(context: Context?, msg: UMessage?) {
        LogUtil.d("Deal", msg?.extra.toString())
        if (context != null) {
            AppUtil.setTopApp(context)
        }
        // Only the "url" key of the extras is read; a null or empty value means no event is
        // posted.
        val clickUrl: String? = msg?.extra?.get("url")
        if (!clickUrl.isNullOrEmpty()) {
            val params: MutableMap<String, Any?> = HashMap()
            params["url"] = clickUrl
            val pageEvent: BaseEvent = BaseEvent.withType(EventConfig.COMMON_JUMP_PUSH_MESSAGE)
            pageEvent.params = params
            // The event is posted 100 ms later on the looper of the thread that created this
            // Handler, not straight away.
            Handler().postDelayed({
                RxBusHelper.post(pageEvent)
            }, 100)
        }
    }
}
