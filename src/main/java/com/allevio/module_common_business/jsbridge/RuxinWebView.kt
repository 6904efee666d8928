package com.allevio.module_common_business.jsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allevio.module_common_business.model.UserInfoHelper
import java.io.UnsupportedEncodingException

/**
 * 网页各种操作封装在RuxinWebView中
 */
@SuppressLint("SetJavaScriptEnabled")
class RuxinWebView : WebView {


    companion object {
        val TAG: String = RuxinWebView::class.java.simpleName
    }

    /**
     * Keys are module_method or common_method, written by registerHandler and read by
     * RuxinBridgeUtil.fetchHandler.
     */
    var messageHandlers = HashMap<String, BridgeHandler>()

    private lateinit var mCookieManager: CookieManager

    /**
     * The client resets this to false on every navigation, and the JvmName accessors keep the
     * property's accessors from clashing with the explicit isH5Control and setH5Control functions.
     */
    @get:JvmName("isH5ControlProperty") @set:JvmName("setH5ControlProperty") var isH5Control: Boolean = false
    fun isH5Control() = isH5Control
    fun setH5Control(control: Boolean) { isH5Control = control }
    var listener: OnNormalJumpListener? = null

    /**
     * Host of the first page loaded. The token cookie and the native bridge are for its pages alone.
     */
    private var homeHost: String? = null

    /**
     * The page shown, which the bridge calls come from. A javascript: call leaves it as it is.
     */
    var pageUrl: String? = null

    /**
     * False until a page has been loaded; a null URL is parsed as empty, whose host is null and
     * never matches.
     */
    fun isHomeHost(url: String?) = homeHost != null && Uri.parse(url ?: "").host == homeHost

    private fun notePage(url: String?) {
        // javascript: URLs, such as bridge callbacks, leave pageUrl unchanged, and homeHost is set
        // by the first URL that has a host and never changes after that.
        if (url?.startsWith("javascript:") != true) pageUrl = url
        if (homeHost == null) homeHost = Uri.parse(url ?: "").host
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        this.isVerticalScrollBarEnabled = false
        this.isHorizontalScrollBarEnabled = false
        this.settings.javaScriptEnabled = true
        this.settings.setDomStorageEnabled(true)
        this.settings.loadWithOverviewMode = true
        this.settings.useWideViewPort = true//将图片调整到适合webview的大小

        //UA 中多传递一个参数
        this.settings.userAgentString = this.settings.userAgentString + ";douyou"

        // Remote debugging of page contents is turned on only in debuggable builds.
        if (android.os.Build.VERSION.SDK_INT >= 19 && (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {//4.4以Debug模式运行
            WebView.setWebContentsDebuggingEnabled(true)
        }

        //不允许 https 页面加载 http 资源
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        this.webViewClient = generateBridgeWebViewClient()
    }

    private fun generateBridgeWebViewClient(): WebViewClient {
        return RuxinWebViewClient(this, context)
    }

    /**
     * By default, common_xxx will be added. moduleName can just be empty.
     *
     *
     * 注册方法供 JavaScript 来调用。
     *
     * @param moduleName  宿主业务线的名字
     * @param handlerName 供 JavaScript 来调用时，所用到的方法名。
     * @param handler ruxinHandler是 BridgeHandler 接口的子类，用于处理 JavaScript 与 Android 之间的通信：
     */
    fun registerHandler(moduleName: String, handlerName: String, handler: BridgeHandler) {
        // With module m and name x the handler is stored as m_x and also as common_x, so
        // registering the same name under another module later replaces common_x; an empty module
        // writes common_x twice.
        val handlerStoreName = if (TextUtils.isEmpty(moduleName)) "common_$handlerName" else "${moduleName}_$handlerName"
        messageHandlers[handlerStoreName] = handler

        val commonHandlerName = "common_$handlerName"
        messageHandlers[commonHandlerName] = handler
    }

    fun removeAllHandlers() {
        messageHandlers.clear()
    }

    private fun escapeJs(s: String): String {
        val out = StringBuilder()
        for (c in s) {
            when (c) {
                '\\' -> out.append("\\\\")
                '"' -> out.append("\\\"")
                '\'' -> out.append("\\'")
                '\n' -> out.append("\\n")
                '\r' -> out.append("\\r")
                '\t' -> out.append("\\t")
                '\u2028' -> out.append("\\u2028")
                '\u2029' -> out.append("\\u2029")
                '%' -> out.append("\\u0025")
                else -> out.append(c)
            }
        }
        return out.toString()
    }

    @Throws(UnsupportedEncodingException::class)
    fun executeHandler(overrideUrl: String) {
        val handler = RuxinBridgeUtil.fetchHandler(this, overrideUrl)
        val data = RuxinBridgeUtil.fetchData(overrideUrl)
        if (handler != null) {
            if (data == null) {
                throw NullPointerException()
            } else {
                handler.handler(data, object : CallBackFunction {
                    override fun onCallBack(vararg data: String) {

                        // Each argument is escaped, quoted and joined by commas: onCallBack("a",
                        // "b") gives "a","b", and no arguments give an empty list.
                        val sb = StringBuffer()
                        var length = data.size
                        for (i in 0 until length) {
                            if (i == 0) {
                                sb.append("\"" + escapeJs(data[i]) + "\"")
                            } else {
                                sb.append(",\"" + escapeJs(data[i]) + "\"")
                            }
                        }
                        val callBackIndex = RuxinBridgeUtil.fetchCallbackIndex(overrideUrl)
                        // Calls the page's callback slot named by callbackIndex, e.g.
                        // manager.GLOBAL_INSTANCE.callbacks[3]("a","b"); it goes through the
                        // overridden loadUrl, which leaves pageUrl unchanged.
                        loadUrl("javascript:manager.GLOBAL_INSTANCE.callbacks[" + callBackIndex
                                + "](" + sb + ')'.toString())

                    }
                })
            }
        }
    }

    fun setCookie(url: String?) {
        // Only home-host URLs get the cookie, and an empty token still writes douyou_token with an
        // empty value.
        if (url != null && isHomeHost(url)) {
            val token = UserInfoHelper.getString(UserInfoHelper.USER_TOKEN);

            mCookieManager = CookieManager.getInstance()
            mCookieManager.setAcceptCookie(true)

            if (!TextUtils.isEmpty(token)) {
                mCookieManager.setCookie(url, "douyou_token=$token");
            } else {
                mCookieManager.setCookie(url, "douyou_token=");
            }

            // Cookies are persisted with flush on API 21 and later, and through CookieSyncManager
            // before that.
            if (Build.VERSION.SDK_INT >= 21) {
                mCookieManager.flush()

            } else {
                val syncManager: CookieSyncManager = CookieSyncManager.createInstance(context)
                syncManager.sync()

            }
        }
    }


    /**
     * 自定义跳转接口
     */
    interface OnNormalJumpListener {
        /**
         * Called for each navigation that is neither a bridge call nor tel:, before the WebView
         * loads it.
         */
        fun onNormalJump(url: String)
    }


    override fun loadUrl(url: String?) {
        // Recorded before loading, so pageUrl and homeHost are already set when the new page makes
        // bridge calls.
        notePage(url)
        super.loadUrl(url)
    }

    override fun loadUrl(url: String?, additionalHttpHeaders: MutableMap<String, String>?) {
        notePage(url)
        super.loadUrl(url, additionalHttpHeaders)
    }


}
