/*
 * Routes URIs to pages through ARouter behind the IRouter interface. The companion's init starts
 * ARouter and hands out one shared engine. Both openPage and openPageForResult lead into
 * engineOpenPage, which works in a fixed order: copy query parameters into the bundle, catch
 * chat-room links, rewrite the douyou and http forms, check login, strip the query, then navigate.
 * Any route ARouter cannot find falls back to a helper page that receives the full original URI.
 */
package com.allevio.module_common_business

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.platform.router.IRouter
import com.dratavia.platform.router.NavRouter
import com.dratavia.platform.router.RouterData
import com.dratavia.uikit.dialog.MultiChoiceDialog
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.utils.AppUtil

class ArouterEngine : IRouter<ARouter> {

    /**
     * Arouter只有一个实现，天然单例如下写法
     */
    object ArouterEngineHolder {
        /**
         * The one engine that init wraps in RouterData.
         */
        val INSTANCE = ArouterEngine()
    }

    companion object {
        /**
         * Calls ARouter.init with the application, then pairs the shared engine with the label
         * "ARouter" in the returned RouterData.
         */
        fun init(application: Application): RouterData {
            ARouter.init(application)
            return RouterData(ArouterEngineHolder.INSTANCE, "ARouter")
        }

        private const val RUXIN_PREFIX = "ruxin://"
        private val TAG = ArouterEngine::class.java.simpleName
    }

    override fun openWeb(context: Context?, url: String?) {

    }


    override fun returnEngine(): ARouter {
        return ARouter.getInstance()
    }

    override fun openPage(context: Context, path: Uri) {
        // -1 means the caller set no request code; a fresh Bundle gives the query parameters
        // somewhere to go.
        engineOpenPage(context, path, -1, Bundle())

    }

    override fun openPageForResult(context: Activity, path: Uri, requestCode: Int, bundle: Bundle) {
        engineOpenPage(context, path, requestCode, bundle)
    }

    val KAIHEI_PREFIX = "kaihei://"
    val DOUYOU_PREFIX = "douyou://"
    /**
     * The order of steps matters: the chat-room check reads values copied from the query, and the
     * login check and query stripping run on the rewritten path.
     */
    private fun engineOpenPage(context: Context, path: Uri, requestCode: Int, bundle: Bundle?) {
        var pathStr = path.toString()
        if (TextUtils.isEmpty(pathStr)) {
            ToastManager.getInstance(context).showToast("功能建设中，敬请期待")
            return
        } else {
            // Each parameter name is stored as a string under its own name; for a repeated name,
            // getQueryParameter gives the first value.
            if (!TextUtils.isEmpty(path.query)) {
                LogUtil.d(TAG, "[The query are : " + path.query + "]")
                val set = path.queryParameterNames
                for (name in set) {
                    val value = path.getQueryParameter(name)
                    bundle!!.putString(name, value)
                }
            }

            if (pathStr.startsWith(KAIHEI_PREFIX) && pathStr.startsWith("kaihei://chat/person/room/common")) {
                val roomId = bundle?.getString("roomId") ?: "0"
                val roomType = bundle?.getString("roomType") ?: "0"
                AppUtil.jumpChatRoomActivity(context, roomId.toIntOrNull() ?: 0, roomType.toIntOrNull() ?: 0)
                return
            }

            //将douyou://xx/xx替换为/xx/xx
            if (pathStr.startsWith(DOUYOU_PREFIX)) {
                pathStr = pathStr.replace(DOUYOU_PREFIX, "/")
            }

            // Runs after the douyou rewrite; the whole link, query included, is passed to the
            // browser page as linkUrl.
            if (isHttp(pathStr)) {
                bundle?.putString("linkUrl", pathStr)
                pathStr = "/common/browser"
            }

            //需要登入
            if (isNeedLogin(pathStr)) {
                // Matching paths stop here while logged out: the dialog's confirm button opens the
                // login route, and cancel does nothing.
                MultiChoiceDialog.Builder(context)
                        .setLayoutId(R.layout.common_multi_dialog)
                        .setTitle("需要体验该功能请先登录")
                        .setOnCancelListener("取消", object : MultiChoiceDialog.OnCancelListener {
                            override fun onCancel() {}
                        })
                        .setOnEnsureListener("登录", object : MultiChoiceDialog.OnEnsureListener {
                            override fun onEnsure() {
                                NavRouter.getInstance().toUri(context, "/common/user/login")
                            }
                        }).show()
                return
            }

            // The query values are already in the bundle, so only the part before the last ? is
            // used as the route, for example /a/b?x=1 becomes /a/b.
            if (pathStr.contains("?")) {
                val i = pathStr.lastIndexOf("?")
                pathStr = pathStr.substring(0, i)
            }

            if (context is Activity) {
                var newRequest = requestCode
                // When the caller is one of these chat activities and set no request code, 2 is
                // used so the page opens for a result.
                if (requestCode == -1) {
                    when (context::class.simpleName) {
                        "ChatFleetActivity",
                        "ChatRelationShipActivity",
                        "ChatRoomActivity",
                        "ChatDispatchOrderActivity",
                        "ChatFMActivity" -> {
                            newRequest = 2
                        }
                    }
                }
                ARouter.getInstance().build(pathStr).with(bundle).navigation(context, newRequest, object : NavigationCallback {
                    override fun onFound(postcard: Postcard) {}

                    // Records the full original URI as fullUrl and opens /gtdreamlife/helper with
                    // the same bundle.
                    override fun onLost(postcard: Postcard) {
                        LogUtil.d("router", "router get lost")
                        bundle!!.putString("fullUrl", path.toString())
                        ARouter.getInstance().build("/gtdreamlife/helper").with(bundle).navigation()
                    }

                    override fun onArrival(postcard: Postcard) {}

                    override fun onInterrupt(postcard: Postcard) {
                        LogUtil.d("test", "interrupt")
                    }
                })
            } else {
                // A context that is not an Activity uses the navigation overload with no request
                // code.
                ARouter.getInstance().build(pathStr).with(bundle).navigation(context, object : NavigationCallback {
                    override fun onFound(postcard: Postcard) {}

                    override fun onLost(postcard: Postcard) {
                        LogUtil.d("router", "router get lost")
                        bundle!!.putString("fullUrl", path.toString())
                        ARouter.getInstance().build("/gtdreamlife/helper").with(bundle).navigation()
                    }

                    override fun onArrival(postcard: Postcard) {}

                    override fun onInterrupt(postcard: Postcard) {
                        LogUtil.d("test", "interrupt")
                    }
                })
            }
        }
    }

    private fun isHttp(path: String): Boolean {
        // Trims characters at or below a space from both ends; the scheme check that follows is
        // case-sensitive.
        val replace = path.trim { it <= ' ' }
        if (replace.startsWith("http:") || replace.startsWith("https:")) {
            return true
        }
        return false
    }

    private fun isNeedLogin(path: String): Boolean {
        var isNeedLogin = false

        // Matches on path prefixes only, so subpaths of these routes count too; it returns true
        // only when UserInfoHelper reports no logged-in user.
        if (path.startsWith("/chat/person/page")
                || path.startsWith("/chat/common/order")
                || path.startsWith("/chat/fast/order")
                || path.startsWith("/common/user/mywallet")
                || path.startsWith("/common/order/center")
                || path.startsWith("/common/user/recharge")
                || path.startsWith("/common/user/service")
                || path.startsWith("/common/user/uploadStatus")
                || path.startsWith("/chat/person/single")) {
            if (!UserInfoHelper.isLogin()) {
                isNeedLogin = true
            }
        }


        return isNeedLogin
    }
}
