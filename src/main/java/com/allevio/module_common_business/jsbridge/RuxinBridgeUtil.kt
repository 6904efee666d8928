package com.allevio.module_common_business.jsbridge

import android.net.Uri
import android.text.TextUtils

class RuxinBridgeUtil {
    companion object {

        const val RUXIN_PREFIX = "ruxin://"

        fun fetchHandler(webView: RuxinWebView, overLoadUrl: String): BridgeHandler? {
            var handler: BridgeHandler? = null
            if (overLoadUrl.startsWith(RUXIN_PREFIX)) {
                val uri = Uri.parse(overLoadUrl)
                val module = uri.getQueryParameter("module")
                val method = uri.getQueryParameter("method")
                val handlerGetName: String
                // The key follows registerHandler's scheme: module m and method x give m_x, and no
                // module gives common_x.
                handlerGetName = if (TextUtils.isEmpty(module)) {
                    "common_$method"
                } else {
                    "${module}_$method"
                }
                // Falls back to the common_ key, which registerHandler fills for every handler
                // name, and gives null if neither key exists.
                handler = if (webView.messageHandlers.containsKey(handlerGetName)) {
                    webView.messageHandlers[handlerGetName]
                } else {
                    webView.messageHandlers["common_$method"]
                }
            }
            return handler
        }

        fun fetchData(overLoadUrl: String): String? {
            var data: String? = null
            if (overLoadUrl.startsWith(RUXIN_PREFIX)) {
                val uri = Uri.parse(overLoadUrl)
                data = uri.getQueryParameter("arguments")
                // A ruxin URL without arguments yields an empty string, so data is null only for
                // other URLs.
                if (data == null) {
                    data = ""
                }
            }
            return data
        }

        fun fetchCallbackIndex(overLoadUrl: String): String? {
            var callBackIndex: String? = null
            if (overLoadUrl.startsWith(RUXIN_PREFIX)) {
                val uri = Uri.parse(overLoadUrl)
                // Null when the URL has no callbackIndex.
                callBackIndex = uri.getQueryParameter("callbackIndex")
            }
            return callBackIndex

        }
    }

}
