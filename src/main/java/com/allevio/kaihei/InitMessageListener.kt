/*
 * Reacts to IM SDK events for the homepage activity. When forced offline, it shows a toast and
 * launches ForceOfflineCoroutine on the activity's commonScope. When the user signature expires,
 * it shows a toast and then, in commonScope, sends a UserLogout request, clears local user data,
 * posts a logout event and logs out of IM, in that order. Each new-message callback is announced
 * over RxBus as a new-chat event.
 */
package com.allevio.kaihei

import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.utils.RequestUtil
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InitMessageListener(private val activity: MainHomepageActivity) : IMEventListener() {
    override fun onForceOffline() {
        super.onForceOffline()
        ToastManager.getInstance(activity).showToast("账号已在另外设备登录！")
        // The toast is shown synchronously before the launch; the logout work itself is delegated
        // to ForceOfflineCoroutine, which receives this listener.
        activity.commonScope.launch(block = ForceOfflineCoroutine(this))
    }

    override fun onUserSigExpired() {
        super.onUserSigExpired()
        ToastManager.getInstance(activity).showToast("账号签名已过期！")
        activity.commonScope.launch {
            val call = NetworkManager.getInstance()
                    .create(UserInfoApiService::class.java)
                    .callRequest(RequestUtil("UserLogout").buildAuth())
            // Request runs on the IO dispatcher; failures are logged and yield null
            val response = try {
                withContext(Dispatchers.IO) {
                    async { call.await() }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            // Local logout goes ahead whether the server request succeeded or threw.
            UserInfoHelper.logout()
            RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_LOGOUT))
            // IM logout runs last, after local user data is cleared and subscribers are told;
            // ImLogoutCallback gets its result.
            TIMManager.getInstance().logout(ImLogoutCallback())
        }
    }

    /**
     * Posts one event per callback, not per message, and carries no message data; msgs may be
     * null.
     */
    override fun onNewMessages(msgs: MutableList<TIMMessage>?) {
        super.onNewMessages(msgs)
        RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_RECEIVED_NEW_CHAT))
    }
}
