/*
 * Decides for each navigation of a RuxinWebView whether it becomes a bridge call, a dial prompt or
 * a normal page load. Both shouldOverrideUrlLoading overloads take the same steps: set the token
 * cookie, clear isH5Control, then branch on the URL prefix; the request overload does this only on
 * API 24 and later.
 */
package com.allevio.module_common_business.jsbridge

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.UnsupportedEncodingException

class RuxinWebViewClient constructor(var webview: RuxinWebView, var context: Context):WebViewClient() {


    override fun shouldOverrideUrlLoading(view: WebView?, url: String):Boolean {

        var flag = false

        /**
         * 设置cookie
         */
        webview.setCookie(url)
        webview.isH5Control = false

        try {
            // Bridge URLs are always consumed so the WebView never loads them, but the handler
            // runs only when the current page is on the home host.
            if (url!!.startsWith("ruxin://invokeNative")) {
                if (webview.isHomeHost(webview.pageUrl)) webview.executeHandler(url)
                return true
            } else if (url.startsWith("tel:")) {
                //打电话
                return callPhone(context,url)
            } else {
                // Other URLs are reported to the listener, and returning false lets the WebView
                // load them itself.
                if (webview.listener != null) {
                    webview.listener!!.onNormalJump(url)
                }
                return false
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Reached only when executeHandler throws UnsupportedEncodingException; the URL is then
        // not overridden.
        return flag
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Tracks the page actually loading, including links and redirects the page follows itself,
        // so isHomeHost checks the caller's current host.
        webview.pageUrl = url
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        var flag = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            val url: String
            if (request == null){
                throw NullPointerException()
            }else{
                url = request.url.toString()

            }

            /**
             * 设置cookie
             */
            webview.setCookie(url)
            webview.isH5Control = false

            try {
                if (url!!.startsWith("ruxin://invokeNative")) {
                    if (webview.isHomeHost(webview.pageUrl)) webview.executeHandler(url)
                    return true
                } else if (url.startsWith("tel:")) {
                    //打电话
                    return callPhone(context,url)
                } else {
                    if (webview.listener != null) {
                        webview.listener!!.onNormalJump(url)
                    }
                    return false
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }

        // Below API 24, or after a caught exception, the default decision applies.
        flag = super.shouldOverrideUrlLoading(view, request)
        return flag
    }

    /**
     * 打电话功能
     */
    private fun callPhone(context:Context, tel:String):Boolean{
        // 创建AlertDialog对话框
        val builder = AlertDialog.Builder(context)
        // 设置信息
        val phnumber = tel.trim().substring(4)
        // The title shows the number without the four-character tel: prefix, e.g. tel:123 gives
        // 123.
        builder.setTitle(String.format("联系商家：%s", phnumber))
                .setPositiveButton("立即拨打") { dialog, which ->
                    // 启动拨打电话
                    val intent = Intent(Intent.ACTION_DIAL)
                    // ACTION_DIAL opens the dialer with the number filled in, and the user still
                    // places the call.
                    val data = Uri.parse(tel)
                    intent.data = data
                    context.startActivity(intent)
                }
                .setNegativeButton("取消", null)
                .create()
                .show()

        // The tel: URL is always consumed, and the dialog decides whether the dialer opens.
        return true
    }
}
