/*
 * Shows a web page in a WebView under a native title bar and lets the page call native features by
 * name through a JS bridge. initData reads the link, id and browser type from the launching
 * Intent, registers the bridge handlers, picks the layout mode and then sets token cookies before
 * loading the URL. Handlers whose work finishes later keep their CallBackFunction in asyncCallback
 * under the handler name. Login, share and WeChat events, the PayImpl callback, location fixes and
 * failed client setup later answer those stored callbacks. A page file input keeps the WebView's
 * ValueCallback in one of two fields until onActivityResult, uploadImage or cancelFileChooser
 * answers it and clears it.
 */
package com.allevio.module_common_business.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.BaseActivity
import com.dratavia.commonlib.BaseEntity
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.R
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.jsbridge.BridgeHandler
import com.allevio.module_common_business.jsbridge.CallBackFunction
import com.allevio.module_common_business.jsbridge.RuxinWebView
import com.allevio.module_common_business.model.ShareInfo
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.pay.IPayView
import com.allevio.module_common_business.pay.PayImpl
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.IntentExtraString
import com.allevio.module_common_business.utils.LocationUtils
import com.allevio.module_common_business.utils.ShareUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.common_activity_kaihei.*

import java.io.File
import java.net.URLDecoder

import me.iwf.photopicker.PhotoPicker

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Handlers in this class open new instances through this same route path, each with its own
 * linkUrl extra; the activity also acts as the location listener and as the pay view.
 */
@Route(path = "/common/browser")
class KaiHeiActivity : BaseActivity(), AMapLocationListener, IPayView {

    /**
     * Copied from the Intent's id extra in initData and not read again here.
     */
    var id: String? = ""

    /**
     * URL to load, copied from the Intent in initData; autoJudgeBrowserType reads its path
     * segments and setCookie uses it as the cookie URL.
     */
    var linkUrl: String? = ""

    /**
     * TYPE_NO_NAV hides the title bar; autoJudgeBrowserType may replace the value passed in the
     * Intent with a type found in the URL path.
     */
    var browserType: String? = ""

    /**
     * Intent extension properties backed by IntentExtraString, so callers and initData use the
     * same extra names for id, linkUrl and browserType.
     */
    companion object IntentOptions {
        var Intent.id by IntentExtraString()
        var Intent.linkUrl by IntentExtraString()
        var Intent.browserType by IntentExtraString()

        /**
         * Compared with whole path segments of linkUrl; these are vars, so reassigning one changes
         * how later URLs are classified.
         */
        var TYPE_POST_DETAIL = "postDetail"
        var TYPE_ACTIVITY_DETAIL = "activityDetail"
        var TYPE_MARKET = "market"
        var TYPE_NO_NAV = "noNav"
    }

    /**
     * Passed as the module name for the login, push, pop, location and share handlers; the payment
     * and nav-bar handlers register with an empty string instead.
     */
    private val MODULE_HOME = "Home"
    //图片上传
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Set by onShowFileChooser; mUploadMessage is set by the openFileChooser variants, and
     * onActivityResult handles this field first when both are set.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * One request code serves both the system chooser and PhotoPicker, so onActivityResult handles
     * both results on the same path.
     */
    val FILECHOOSER_RESULTCODE = 120

    var imgRight: ImageView? = null
    var txtRight: TextView? = null
    var imgRight2: ImageView? = null
    var isFullScreen: Boolean = false

    /**
     * Assigned in initWebView and again in setCookie, so setCookie works whichever of them runs
     * first.
     */
    private lateinit var mCookieManager: CookieManager

    var data: BaseEntity? = null

    /**
     * Built with this activity as both context and IPayView, so PayImpl reports results through
     * onPaySuccess and onPayFail.
     */
    lateinit var pay: PayImpl

    /**
     * 注册asyncCallback后，前端运行对应handler时调用该函数对接返回数据。HashMap<函数名，函数回调>
     */
    private val asyncCallback = HashMap<String, CallBackFunction>()


    /**
     * Intent extras are read first because the later steps use linkUrl. Handlers are registered
     * before loadWeb so that calls the page makes while loading find them.
     */
    override fun initData() {
        id = intentDelegate.id
        linkUrl = intentDelegate.linkUrl
        browserType = intentDelegate.browserType
        pay = PayImpl(this, this)
        registerHandler()
        autoJudgeBrowserType()
        initClickEvent()
        loadWeb()
    }

    /**
     * With noNav the whole title bar is hidden. When the WebView reports H5 control, the right
     * text and image are shown and taps go to the stored callToNavBarRight callback. The
     * callToNavBarRight handler runs this again, and setting a listener replaces the one set
     * before.
     */
    private fun initClickEvent() {
        autoJudgeBrowserType()
        if (browserType == TYPE_NO_NAV) {
            findViewById<RelativeLayout>(R.id.title).visibility = View.GONE
        } else if (wb_ruxin.isH5Control()) {
            txtRight?.visibility = View.VISIBLE
            imgRight?.visibility = View.VISIBLE
            txtRight?.setOnClickListener {
                // Nothing happens if the page has not yet called callToNavBarRight.
                asyncCallback["callToNavBarRight"]?.onCallBack("")
            }
            imgRight?.setOnClickListener {
                asyncCallback["callToNavBarRight"]?.onCallBack("")
            }
        }
    }

    private fun autoJudgeBrowserType() {
        if (!TextUtils.isEmpty(linkUrl)) {
            val uri = Uri.parse(linkUrl)
            val pathList = uri.pathSegments
            when {
                pathList.contains(TYPE_POST_DETAIL) -> browserType = TYPE_POST_DETAIL
                pathList.contains(TYPE_ACTIVITY_DETAIL) -> browserType = TYPE_ACTIVITY_DETAIL
                pathList.contains(TYPE_MARKET) -> browserType = TYPE_MARKET
            }
        }
    }

    /**
     * A later call to a handler overwrites the pending callback stored under its name, so only the
     * newest caller gets the async answer.
     */
    private fun registerHandler() {
        //监听h5 登录事件
        wb_ruxin.registerHandler(MODULE_HOME, "callAppLogin", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                // The page gets its answer later, when onEvent receives COMMON_LOGIN.
                NavRouter.getInstance().toUri(this@KaiHeiActivity, "/common/user/login")
                asyncCallback["callAppLogin"] = function
            }
        })

        //监听h5 跳转原生打开新的h5界面
        wb_ruxin.registerHandler(MODULE_HOME, "callPushWebView", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                // Expects JSON with a string "url"; the cast below throws if that value is absent
                // or not a String.
                val json = GsonUtils.fromJson2(data, JSONObject::class.java)
                // The page is answered at once, before the new browser screen opens.
                function.onCallBack("pop native web ")
                NavRouter.getInstance().withString("linkUrl", json.get("url") as String)
                        .toUri(this@KaiHeiActivity, "/common/browser")
                asyncCallback["callPushWebView"] = function

            }
        })

        //监听h5 跳转原生打开新的h5界面 带字段 noNav 则不显示导航栏
        wb_ruxin.registerHandler(MODULE_HOME, "callPushWebViewWithoutNav", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                val json = GsonUtils.fromJson2(data, JSONObject::class.java)
                function.onCallBack("pop native web ")
                // The new instance hides its title bar, unless its own autoJudgeBrowserType finds
                // postDetail, activityDetail or market in the URL path and replaces noNav.
                NavRouter.getInstance().withString("linkUrl", json.get("url") as String)
                        .withString("browserType", TYPE_NO_NAV)
                        .toUri(this@KaiHeiActivity, "/common/browser")
                asyncCallback["callPushWebView"] = function

            }
        })


        //监听h5 退出原生打开的H5界面
        wb_ruxin.registerHandler(MODULE_HOME, "popAppWebPage", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                // Closes this screen without answering the page.
                finish()
            }
        })


        //监听h5 获取用户当前定位
        wb_ruxin.registerHandler(MODULE_HOME, "getAppLocation", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                // Stored before getLocation because the answer comes from onLocationChanged, or
                // from getLocation itself when no client can be made.
                asyncCallback["getAppLocation"] = function
                getLocation(this@KaiHeiActivity)
            }
        })

        //监听h5 分享
        wb_ruxin.registerHandler(MODULE_HOME, "callAppShare", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                asyncCallback["callAppShare"] = function
                // The share data is parsed into ShareInfo; the SHARE_SUCCESS event in onEvent
                // answers the page.
                ShareUtils.callAllPlatforms(GsonUtils.fromJson2(data, ShareInfo::class.java), this@KaiHeiActivity)
            }
        })

        //监听h5 微信支付
        wb_ruxin.registerHandler("", "callWeiXinPay", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                // This local shadows the raw string parameter with the parsed object.
                val data = GsonUtils.fromJson2(data, JSONObject::class.java)
                asyncCallback["callWeiXinPay"] = function
                // The payment result comes back as the COMMON_WECHAT_PAY_SUCCESS event.
                this@KaiHeiActivity.callWechatPay(data)
            }
        })

        //监听h5 支付宝支付
        wb_ruxin.registerHandler("", "callAliPay", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {

                val data = GsonUtils.fromJson2(data, JSONObject::class.java)
                asyncCallback["callAliPay"] = function


                // PayImpl reports success through onPaySuccess, which answers this stored
                // callback.
                this@KaiHeiActivity.callAliPay(data)


            }
        })

        //监听h5 设置导航栏右侧按钮
        wb_ruxin.registerHandler("", "callToNavBarRight", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                // The title bar click listeners read this stored callback.
                asyncCallback["callToNavBarRight"] = function
                // Turned on before parsing, so the initClickEvent call below shows the right-side
                // views; it is turned off again only when both image and text are empty.
                wb_ruxin.setH5Control(true)
                val jsonObj = GsonUtils.fromJson2(data, JSONObject::class.java)
                try {
                    // If parsing or either cast throws NullPointerException, the catch skips the
                    // rest, including initClickEvent, while H5 control stays on.
                    val navbarRightImg = jsonObj.get("navbarRightImg") as String
                    val navbarRightText = jsonObj.get("navbarRightText") as String

                    txtRight?.text = navbarRightText
                    imgRight?.let { it ->
                        val lp = it.layoutParams as RelativeLayout.LayoutParams
                        // Assigning the same params object again makes the view request a new
                        // layout.
                        it.layoutParams = lp
                        // With both values empty, control goes back to native and the image is
                        // cleared; otherwise Glide loads the image URL and sets it only once
                        // loading succeeds.
                        if (TextUtils.isEmpty(navbarRightImg) && TextUtils.isEmpty(navbarRightText)) {
                            wb_ruxin.setH5Control(false)
                            imgRight?.setImageDrawable(null)
                        } else {
                            Glide.with(this@KaiHeiActivity).load(navbarRightImg).into(object : SimpleTarget<Drawable>() {
                                override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
                                    it.setImageDrawable(drawable)

                                }
                            })
                        }

                    }

                    // Runs again so the views are shown and the click listeners are bound once
                    // control has changed.
                    initClickEvent()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        })

        // Each normal navigation the WebView reports clears the right-side text, so one page's
        // label does not stay on the next.
        wb_ruxin.listener = (object : RuxinWebView.OnNormalJumpListener {
            override fun onNormalJump(url: String) {
                txtRight?.text = ""
            }
        })

    }

    private fun callAliPay(data: JSONObject) {

        // The order string arrives URL-encoded and is decoded as UTF-8 (charset names ignore case)
        // before PayImpl gets it.
        val decode = URLDecoder.decode(data.getString("order"), "Utf-8")
        pay.goToAliPay(decode)
    }

    private fun callWechatPay(data: JSONObject) {
        val WX_APPID = "WX_APP_ID_PLACEHOLDER"
        // A new SDK API object is created and registered with the app id on every payment call.
        val mWxApi = WXAPIFactory.createWXAPI(this, WX_APPID, true)
        mWxApi.registerApp(WX_APPID)
        if (null != mWxApi) {
            val req = PayReq()
            req.appId = WX_APPID
            // Fields are copied by the names the page sends; if one read throws, the fields set so
            // far stay and the request is still sent.
            try {
                req.partnerId = data.getString("partnerid")
                req.prepayId = data.getString("prepayid")
                req.nonceStr = data.getString("noncestr")
                req.timeStamp = data.getString("timestamp")
                req.packageValue = data.getString("package")
                req.sign = data.getString("sign")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            mWxApi.sendReq(req)
        }
    }


    private fun callAmap(data: String) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.addCategory("android.intent.category.DEFAULT")
        //调用高德App路径规划
        val jsonData = GsonUtils.fromJson2(data, JSONObject::class.java)
        val dlat = jsonData.get("dlat")
        val dlon = jsonData.get("dlon")
        val dname = jsonData.get("dname")
        val uri = Uri.parse("amapuri://route/plan/?dlat=$dlat&dlon=$dlon&dname=$dname")
        intent.data = uri
        startActivity(intent)
    }

    /**
     * The cookies are written before the load, so the first request already carries the tokens.
     */
    private fun loadWeb() {
        setCookie(linkUrl)
        val options = HashMap<String, Any>()
        wb_ruxin.loadUrl(linkUrl)
    }

    /**
     * Example: with stored token "abc" the URL gets ruxin_token=abc and market_token=abc; with no
     * token both are written empty, replacing any old values. A null URL returns without touching
     * cookies.
     */
    private fun setCookie(url: String?) {
        if (url == null) return
        val token = UserInfoHelper.getString(UserInfoHelper.USER_TOKEN)

        mCookieManager = CookieManager.getInstance()
        mCookieManager.setAcceptCookie(true)

        if (!TextUtils.isEmpty(token)) {
            mCookieManager.setCookie(url, "ruxin_token=${token}")
            mCookieManager.setCookie(url, "market_token=${token}")
        } else {
            mCookieManager.setCookie(url, "ruxin_token=")
            mCookieManager.setCookie(url, "market_token=")
        }

        // API 21 and above persists the cookies with flush; older versions go through
        // CookieSyncManager.
        if (Build.VERSION.SDK_INT >= 21) mCookieManager.flush()
        else {
            CookieSyncManager.createInstance(this)
            CookieSyncManager.getInstance().sync()
        }
    }

    override fun getLayoutId(): Int =
            R.layout.common_activity_kaihei

    /**
     * The title bar views are looked up before initWebView, so later handlers find them.
     */
    override fun initView() {
        imgRight = findViewById(R.id.common_top_right)
        txtRight = findViewById(R.id.tv_common_top_right)
        imgRight2 = findViewById(R.id.common_top_right2)
        initWebView()
    }

    /**
     * Enables cookies, installs the chrome client and makes both back controls go through backWeb.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        mCookieManager = CookieManager.getInstance()
        mCookieManager.setAcceptCookie(true)
        initWebChrome()

        tv_common_top_left.setOnClickListener {
            backWeb()
        }

        common_top_left.setOnClickListener {
            backWeb()
        }

    }

    /**
     * Steps back through the WebView history first and finishes only when no history is left; it
     * also runs after a WeChat payment succeeds.
     */
    private fun backWeb() {
        if (wb_ruxin.canGoBack()) {
            wb_ruxin.goBack()
        } else {
            finish()
        }

    }

    private fun initWebChrome() {
        wb_ruxin.setWebChromeClient(object : WebChromeClient() {
            override fun getDefaultVideoPoster(): Bitmap? {
                // Gives a blank 10×10 bitmap as the poster shown before a video plays.
                return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                // Grants geolocation to every origin; retain is false, so the grant is not stored.
                callback.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                if (!title.contains(".com")) setTitleText(title)
                txtRight?.text = ""
            }

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                // The page's video view moves into fl_container in landscape; onHideCustomView
                // reverses this.
                changeFullScreen(true, view)
                super.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                changeFullScreen(false, null)
                super.onHideCustomView()
            }

            // 网页请求选择图片时调用
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                // The three openFileChooser variants keep a single-Uri callback and open the
                // system image chooser, whose result comes back under FILECHOOSER_RESULTCODE.
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(
                        Intent.createChooser(i, "图片选择"),
                        FILECHOOSER_RESULTCODE)
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(
                        Intent.createChooser(i, "图片选择"),
                        FILECHOOSER_RESULTCODE)

            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String,
                                capture: String) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(
                        Intent.createChooser(i, "图片选择"),
                        FILECHOOSER_RESULTCODE)
            }

            // Returning true means this activity must answer filePathCallback; it uses
            // PhotoPicker, and fileChooserParams is not read.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                mUploadCallbackAboveL = filePathCallback
                insertImage()
                return true
            }

        })
    }

    /**
     * Swaps the WebView for fl_container holding the given view, forcing landscape while full
     * screen and portrait after.
     */
    private fun changeFullScreen(fullScreen: Boolean, view: View?) {
        if (fullScreen) {
            wb_ruxin.visibility = View.GONE
            fl_container.visibility = View.VISIBLE
            fl_container.addView(view)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            fl_container.removeAllViews()
            fl_container.visibility = View.GONE
            wb_ruxin.visibility = View.VISIBLE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }


    }

    /**
     * Created with the activity, and also passed to LocationUtils for location permission
     * requests.
     */
    val permissions = RxPermissions(this@KaiHeiActivity)
    @SuppressLint("CheckResult")
    private fun insertImage() {
        // Both permissions must be granted; on denial the chooser is cancelled so the page's file
        // input can be used again.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe { hasPermissions ->
                    if (hasPermissions) {
                        // Up to 9 photos; the selected paths come back in onActivityResult under
                        // KEY_SELECTED_PHOTOS.
                        PhotoPicker.builder()
                                .setPhotoCount(9)
                                .setShowCamera(true)
                                .setShowGif(true)
                                .setPreviewEnabled(true)
                                .start(this@KaiHeiActivity, FILECHOOSER_RESULTCODE)

                    } else {
                        ToastManager.getInstance(this@KaiHeiActivity).showToast("相机权限未开启,请到“权限管理”打开", ToastManager.TYPE_ERROR)
                        cancelFileChooser()
                    }
                }
    }

    /**
     * Answers only the Alipay callback; a WeChat payment success arrives through onEvent instead.
     */
    override fun onPaySuccess() {
        asyncCallback["callAliPay"]?.onCallBack()
    }

    override fun onPayFail() {

    }

    override fun onEvent(baseEvent: BaseEvent?) {
        super.onEvent(baseEvent)
        when (baseEvent?.type) {
        //微信支付成功回调
            EventConfig.COMMON_WECHAT_PAY_SUCCESS -> {
                asyncCallback["callWeiXinPay"]?.onCallBack()

                // After a WeChat payment, goes back one history step or closes the screen when
                // none is left.
                backWeb()
            }
        //登录成功回调
            EventConfig.COMMON_LOGIN -> {
                asyncCallback["callAppLogin"]?.onCallBack("login success")
                // Cookies are rewritten only for URLs the WebView's isHomeHost accepts; the reload
                // then sends the new token.
                if (wb_ruxin.isHomeHost(wb_ruxin.url)) setCookie(wb_ruxin.url)
                wb_ruxin.reload()
            }
        //登出回调
            EventConfig.COMMON_LOGOUT -> {
                // Logout sends the same reply to the pending login callback, then rewrites
                // cookies; once no token is stored, setCookie writes empty values.
                asyncCallback["callAppLogin"]?.onCallBack("login success")
                if (wb_ruxin.isHomeHost(wb_ruxin.url)) setCookie(wb_ruxin.url)
                wb_ruxin.reload()
            }
        //分享成功回调
            EventConfig.SHARE_SUCCESS -> {
                asyncCallback["callAppShare"]?.onCallBack("success")

            }
        }

    }

    /**
     * Removes the bridge handlers and stops and releases the location client, so later bridge
     * calls or fixes do not reach this finished screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        wb_ruxin.removeAllHandlers()
        amapClient?.stopLocation()
        amapClient?.onDestroy()
        amapClient = null

    }

    /**
     * Created on the first getAppLocation call and kept for later calls.
     */
    private var amapClient: AMapLocationClient? = null
    @SuppressLint("CheckResult")
    private fun getLocation(context: Context) {
        // An existing client is started again, because onLocationChanged stops it after each fix.
        if (amapClient != null) amapClient!!.startLocation()
        else {

            // A null result means the client could not be created, and the page then gets empty
            // coordinates at once.
            amapClient = LocationUtils.getAmapLocation(permissions, this, this@KaiHeiActivity, false)
            /**
             * 定位客户端创建失败时，返回定位失败
             */
            if (amapClient == null) {
                asyncCallback["getAppLocation"]?.onCallBack("", "")
            } else {
                amapClient?.startLocation()
            }
        }
    }

    private var aLocation: AMapLocation? = null
    /**
     * Sends the image picked by PhotoPicker or the system chooser back to whichever WebView
     * callback is waiting.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        if (requestCode == FILECHOOSER_RESULTCODE) {

            //当两个接口都为空时，表示回调有问题
            if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                // With no waiting callback there is nothing to answer.
                return
            }
            // No data means the picker was left without a choice, so the waiting callback gets
            // null.
            if (null == data) {
                cancelFileChooser()
                return
            }

            // Only PhotoPicker fills this list; a system chooser result carries its Uri in
            // data.data, so the list is null in that case.
            val dataList = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)
            if (null != mUploadCallbackAboveL) {
                //处理 onShowFileChooser() 触发的图片上传
                if (null == dataList) {
                    // The list-based callback gets null when PhotoPicker returned no list.
                    mUploadCallbackAboveL?.onReceiveValue(null)
                    mUploadCallbackAboveL = null
                } else {
                    uploadImage(dataList)
                }
            } else if (null != mUploadMessage) {
                //处理 openFileChooser() 触发的图片上传
                if (null == dataList) {
                    // A system chooser result passes its single Uri straight to the older
                    // callback.
                    mUploadMessage?.onReceiveValue(data.data)
                    mUploadMessage = null
                } else {
                    uploadImage(dataList)
                }
            }

        } else {
            // A result with any other request code also cancels a waiting chooser.
            cancelFileChooser()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /** Answers the page's pending file chooser with no file, so its next file input works. */
    private fun cancelFileChooser() {
        mUploadCallbackAboveL?.onReceiveValue(null)
        mUploadCallbackAboveL = null
        mUploadMessage?.onReceiveValue(null)
        mUploadMessage = null
    }

    private fun uploadImage(dataList: java.util.ArrayList<String>?) {
        dataList?.let {
            // Placeholder Uris are filled by index, so the array keeps the order of selection even
            // if compressions finish out of order.
            var result = Array(dataList.size) { Uri.parse("") }
            var compressedCount = 0

            for (index in 0 until dataList.size) {
                // Each file is compressed separately and reports back through its listener.
                Luban.with(this) //使用Luban将图片进行压缩
                        .load(File(dataList[index]))
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {}

                            override fun onSuccess(file: File) {
                                //返回值
                                mUploadMessage?.onReceiveValue(AppUtil.getImageContentUri(this@KaiHeiActivity, file))
                                val uri = Uri.fromFile(file)
                                result[index] = uri
                                compressedCount++

                                if (compressedCount == dataList.size) {
                                    mUploadCallbackAboveL?.onReceiveValue(result)
                                    mUploadCallbackAboveL = null
                                    mUploadMessage = null
                                }
                            }

                            // One failed compression cancels the whole choice; later successes
                            // then find both callbacks null.
                            override fun onError(e: Throwable?) {
                                LogUtil.e("Luban", "compress error :$e")
                                cancelFileChooser()
                            }
                        }).launch()
            }

        }

    }

    /**
     * Example: longitude 116.4 and latitude 39.9 are sent as "116.4" and "39.9"; zero or negative
     * values send two empty strings. The client stops after each fix.
     */
    override fun onLocationChanged(aMapLocation: AMapLocation) {
        aLocation = aMapLocation
        if (aMapLocation.longitude > 0 && aMapLocation.latitude > 0) {
            asyncCallback["getAppLocation"]?.onCallBack("${aMapLocation.longitude}", "${aMapLocation.latitude}")
        } else {
            asyncCallback["getAppLocation"]?.onCallBack("", "")
        }
        amapClient?.stopLocation()
    }


}
