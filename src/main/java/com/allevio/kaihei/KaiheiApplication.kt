/*
 * Starts the app-wide services once per process: the network layer and an optional OSS endpoint,
 * stored user and children-mode state keyed by the application id, routing with the chat module
 * registered, the Tencent IM kit, and push registration with its notification tap handler.
 */
package com.allevio.kaihei

import android.net.Uri
import com.allevio.module_chat_room.ChatApplicationLike
import com.allevio.module_common_business.ArouterEngine
import com.allevio.module_common_business.OssClient
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.utils.ChildrenModeUtils
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonlib.BaseApplication
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.tencent.qcloud.tim.uikit.TUIKit
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent

class KaiheiApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // The setting kaihei.api.url points the app at another backend, e.g. one on this machine.
        NetworkManager.getInstance().init(this, System.getProperty("kaihei.api.url", com.allevio.module_common_business.BuildConfig.APIURL))
        // kaihei.oss.url points uploads at another OSS endpoint, e.g. the backend's on this machine.
        System.getProperty("kaihei.oss.url")?.let { OssClient.INSTANCE.endpoint = it }
        UserInfoHelper.init(this, BuildConfig.APPLICATION_ID)
        ChildrenModeUtils.init(this, BuildConfig.APPLICATION_ID)
        // The web page base URL and the ARouter-backed engine are set on the same router singleton
        // that later NavRouter calls go through.
        NavRouter.getInstance()
            .setWebPageUrl(Uri.parse("https://app.example/"))
            .setRouterEngine(ArouterEngine.init(this))
        NavRouter.getInstance().registerComponent(ChatApplicationLike::class.java.name, this)
        TUIKit.init(this, IM_APP_ID)
        val pushAgent = PushAgent.getInstance(this)
        // The registration result is only logged: a failure does not stop startup, and the device
        // token is not kept here.
        pushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String?) {
                LogUtil.d("Push", "register success $deviceToken")
            }

            override fun onFailure(code: String?, msg: String?) {
                LogUtil.d("Push", "register fail $code $msg")
            }
        })
        pushAgent.setNotificationClickHandler(UpushCustomMessageHandler())
    }

    companion object {
        /**
         * App id handed to TUIKit.init for the IM service.
         */
        const val IM_APP_ID = 1400000000
    }
}
