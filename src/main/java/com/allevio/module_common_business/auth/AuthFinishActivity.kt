/*
 * Shows the finished-application screen. Its confirm button closes the screen and posts a
 * COMMON_AUTH_FINISH event on the RxBus so that subscribers can react.
 */
package com.allevio.module_common_business.auth

import android.widget.Button
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.config.EventConfig

class AuthFinishActivity : BaseKaiheiActivity() {
    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_auth_finish
    }

    override fun initView() {
        setTitleText("申请入驻")
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // finish() only schedules the close and returns, so the event below is still posted.
            finish()
            RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_AUTH_FINISH))
        }

    }
}
