package com.allevio.kaihei

import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserInfoHelper
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import kotlinx.coroutines.CoroutineScope

/**
 * Another device has taken the IM login: the local login ends, and subscribers hear of it as of any
 * logout.
 */
class ForceOfflineCoroutine(private val listener: InitMessageListener) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        UserInfoHelper.logout()
        RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_LOGOUT))
    }
}
