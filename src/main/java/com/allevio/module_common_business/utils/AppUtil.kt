package com.allevio.module_common_business.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.webkit.MimeTypeMap

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.OssClient
import com.allevio.module_common_business.R
import com.allevio.module_common_business.model.UserInfoHelper
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * 功能:app工具类放置函数
 */
fun matcherSearchTitle(context: Context, text: String, key: String): SpannableString {
    // Colours every occurrence of key in the smart red colour; the match is case-sensitive, and
    // text without key comes back with no spans.
    val spannable = SpannableString(text)
    var index = if (key.isEmpty()) -1 else text.indexOf(key)
    while (index != -1) {
        spannable.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    R.color.color_smart_red
                )
            ), index, key.length + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Resuming at index + 1 colours overlapping matches too: "aaa" with key "aa" gets spans at 0
        // and 1.
        index = text.indexOf(key, index + 1)
    }
    return spannable
}

/**
 * 功能:app工具类
 */
object AppUtil {

    const val WX_APP_ID = "WX_APP_ID_PLACEHOLDER"
    private const val SEARCH_HISTORY = "search_history"
    private const val SEARCH_HISTORY_SIZE = 10

    /**
     * Room screen for each chatroomType: 150 game room (also any unknown type), 151 dispatch room,
     * 152 FM room, 153 relationship room, 154 temporary fleet room.
     */
    private val ROOM_PATHS = mapOf(
        151 to "/chat/person/room/dispatcher",
        152 to "/chat/person/room/fm",
        153 to "/chat/person/room/relationship",
        154 to "/chat/peron/fleet/room"
    )
    private const val GAME_ROOM_PATH = "/chat/person/room/game"

    private var lastClickTime = 0L

    /**
     * True when logged in; otherwise opens the login page and returns false.
     */
    fun isLoginStatus(context: Context): Boolean {
        if (UserInfoHelper.isLogin()) return true
        NavRouter.getInstance().toUri(context, "/common/user/login")
        return false
    }

    fun jumpChatRoomActivity(context: Context, rid: Int, roomType: Int) {
        NavRouter.getInstance().withInt("rid", rid).toUri(context, ROOM_PATHS[roomType] ?: GAME_ROOM_PATH)
    }

    fun loginWithWechatNative(activity: Activity) {
        val api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true)
        if (!api.isWXAppInstalled) {
            ToastManager.getInstance(activity).showToast("您还未安装微信客户端")
            return
        }
        api.registerApp(WX_APP_ID)
        api.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "kaihei_wechat_login"
        })
    }

    /**
     * Uploads a local file to OSS; on success the listener gets its public URL (on a worker thread).
     * A failure is only logged.
     */
    fun uploadPotrait(path: String, listener: UploadImageListener) {
        val key = objectKey(File(path).extension)
        val put = PutObjectRequest(OssClient.BUCKET, key, path)
        OssClient.INSTANCE.oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                listener.onSuccess(OssClient.INSTANCE.oss.presignPublicObjectURL(OssClient.BUCKET, key))
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                clientException?.printStackTrace()
                serviceException?.printStackTrace()
            }
        })
    }

    /**
     * Uploads the file behind uri to OSS and returns its object name, or "" if the upload fails.
     */
    suspend fun uploadPotraitSync(uri: Uri, context: Context): String = withContext(Dispatchers.IO) {
        val type = context.contentResolver.getType(uri)
        val key = objectKey(if (type != null) MimeTypeMap.getSingleton().getExtensionFromMimeType(type) else MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
        try {
            OssClient.INSTANCE.oss.putObject(PutObjectRequest(OssClient.BUCKET, key, uri))
            key
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun objectKey(extension: String?) =
        UUID.randomUUID().toString() + if (extension.isNullOrEmpty()) "" else ".$extension"

    fun copy(context: Context, text: String?) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("text", text))
        ToastManager.getInstance(context).showToast("复制成功")
    }

    fun openQQChat(context: Context, qq: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=$qq"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            ToastManager.getInstance(context).showToast("暂未安装qq")
        }
    }

    /**
     * A <meta-data> value of the application, or null.
     */
    fun getMetaData(context: Context, key: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.get(key)?.toString()

    /**
     * Brings the app's task to the front, or starts the app when it has none.
     */
    fun setTopApp(context: Context) {
        val task = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).appTasks.firstOrNull()
        if (task != null) {
            task.moveToFront()
        } else {
            context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }
    }

    fun getVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * Digits with an optional decimal part, e.g. "12" or "12.5".
     */
    fun isNumeric(str: String): Boolean = str.matches(Regex("\\d+(\\.\\d+)?"))

    /**
     * True when called again within 1 s of the last call that was not fast.
     */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < 1000) return true
        lastClickTime = now
        return false
    }

    /**
     * Whether userCode is the logged-in user's.
     */
    fun isSelf(userCode: String?): Boolean = UserInfoHelper.isLogin() && userCode == UserInfoHelper.getUserId()

    fun getTime(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date)

    /**
     * Navigator with one title per entry of titles (made by listener) and the given indicator, or a
     * blue line under the title.
     */
    fun generateCommonNavigator(
        context: Context, titles: Array<String>, listener: OnTabTitleViewListener, indicator: IPagerIndicator? = null
    ): CommonNavigator {
        val navigator = CommonNavigator(context)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView = listener.generateTitle(context, index)

            override fun getIndicator(context: Context): IPagerIndicator = indicator ?: LinePagerIndicator(context).apply {
                mode = LinePagerIndicator.MODE_WRAP_CONTENT
                setColors(ContextCompat.getColor(context, R.color.main_blue))
            }
        }
        return navigator
    }

    /**
     * The gap in px between spanCount items of itemWidthDp that leaves marginDp on both sides of the
     * screen.
     */
    fun getItemDividerWidth(context: Context, spanCount: Int, marginDp: Float, itemWidthDp: Float): Int {
        val metrics = context.resources.displayMetrics
        val free = metrics.widthPixels - (2 * marginDp + spanCount * itemWidthDp) * metrics.density
        return if (spanCount > 1) maxOf(0, (free / (spanCount - 1)).toInt()) else 0
    }

    /**
     * The media-store content uri of an image file, adding the file to the store when it is not
     * there yet.
     */
    fun getImageContentUri(context: Context, file: File): Uri? {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(images, arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=?", arrayOf(file.absolutePath), null)?.use {
            if (it.moveToFirst()) return Uri.withAppendedPath(images, it.getLong(0).toString())
        }
        if (!file.exists()) return null
        return context.contentResolver.insert(images, ContentValues().apply { put(MediaStore.Images.Media.DATA, file.absolutePath) })
    }

    /**
     * Keeps the last searches in preferences, newest first, without repeats.
     */
    fun saveSearchHistoryRecord(record: String) {
        val history = ArrayList(UserInfoHelper.getDataList(SEARCH_HISTORY, String::class.java))
        history.remove(record)
        history.add(0, record)
        UserInfoHelper.putDataList(SEARCH_HISTORY, history.take(SEARCH_HISTORY_SIZE))
    }

    interface OnTabTitleViewListener {
        fun generateTitle(context: Context, index: Int): IPagerTitleView
    }
}
