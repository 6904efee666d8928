package com.allevio.kaihei

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allevio.module_chat_room.chatroom.BaseChatActivity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.AppUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBus
import com.tencent.imsdk.ImServer
import com.tencent.mm.stub.WeChat
import kaihei.billing.Billing
import kaihei.server.KaiheiServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import okhttp3.OkHttpClient
import java.time.Duration
import java.util.logging.Level
import java.util.logging.Logger

/**
 * The app's host under Robolectric: the backend stand-in, the launcher, the activities the app
 * starts, and the main looper.
 */
object AppHost {
    val server = KaiheiServer()
    // The app logs every request and answer in full; the host keeps only warnings.
    private val httpLog = Logger.getLogger(OkHttpClient::class.java.name).apply { level = Level.WARNING }
    private var started = false
    var print = false
    val activities = ArrayList<Activity>()
    private val controllers = HashMap<Activity, ActivityController<out Activity>>()
    private val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))

    /** Starts the backend stand-in (once per run) and points the app's setting at it. */
    fun backend(): KaiheiServer {
        if (!started) {
            server.start(0)
            System.setProperty("kaihei.api.url", server.baseUrl())
            System.setProperty("kaihei.oss.url", server.baseUrl().substringBefore("/app/"))
            started = true
        }
        return server
    }

    /** Fresh data and no activities, before each test. */
    fun reset() {
        backend().reset()
        ImServer.reset()
        Billing.reset()
        WeChat.reset()
        // The app's event bus lives as long as the process: a new one keeps the screens of earlier
        // tests from hearing this test's events. So does the fast-tap guard's last tap.
        RxBus::class.java.getDeclaredField("sDefault").apply { isAccessible = true }.set(null, null)
        AppUtil::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        activities.clear()
        controllers.clear()
        // ARouter inits once per run: navigation() without a context would use the first test's app.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    }

    /** Signs a seeded user in as the app's login leaves it: a session from the backend, the stored user. */
    fun login(userCode: String) {
        val session = backend().store.issueSession(userCode)
        UserInfoHelper.putString(UserInfoHelper.USER_KEY, session.key)
        UserInfoHelper.putString(UserInfoHelper.USER_TOKEN, session.token)
        UserInfoHelper.putString(UserInfoHelper.USER_CODE, userCode)
        val user = server.store.find("users", "userCode", userCode)
        UserInfoHelper.putInteger(UserInfoHelper.USER_PASS, if (user.get("userPass")?.asString.isNullOrEmpty()) 0 else 1)
        UserInfoManager().saveUserVo(GsonUtils.fromJson2(user.toString(), UserEntity::class.java))
    }

    /** WeChat on the device (signed by its maker, as the OpenSDK checks, naming its pay entry), signed in as openId. */
    fun installWeChat(openId: String?) {
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        val meta = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity") }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm"; metaData = meta }
        })
        WeChat.signIn(openId)
    }

    /** Runs the main looper. Bugly's handler (set on the main page) would end the whole run on a crash
     *  in a coroutine: the host fails the test with it instead. */
    private fun idle(ms: Long = 0) {
        var crash: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        crash?.let { throw AssertionError("the app crashed", it) }
    }

    /** After a test: open rooms are destroyed, so their socket, IM group and voice channel are left
     *  and no later test hears from them. */
    fun closeRooms() {
        controllers.filterKeys { it is BaseChatActivity && !it.isDestroyed }.values.forEach { it.pause().stop().destroy() }
    }

    fun launchApp(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // As the system does for a singleTask activity that is open: those above it close, and it hears the intent.
        val open = activities.lastOrNull { cls.isInstance(it) && !it.isFinishing && !it.isDestroyed }
        if (open != null && open.packageManager.getActivityInfo(open.componentName, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            activities.drop(activities.indexOf(open) + 1).forEach { it.finish() }
            controllers[open]!!.newIntent(intent)
            return open
        }
        val controller = Robolectric.buildActivity(cls, intent).setup()
        val activity = controller.get()
        activities += activity
        controllers[activity] = controller
        if (print) {
            println("[screen] ${cls.simpleName}: ${texts(activity.window.decorView).joinToString(" | ")}")
        }
        return activity
    }

    /** The newest activity the host launched that is still open. */
    val current: Activity? get() = activities.lastOrNull { !it.isFinishing && !it.isDestroyed }

    /** Runs the main looper for ms of app time, launching each activity the app starts. */
    fun run(ms: Long = 0) {
        val end = SystemClock.uptimeMillis() + ms
        do step() while (SystemClock.uptimeMillis() < end)
    }

    /** Runs until the condition holds, or fails after timeoutMs of app time. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = SystemClock.uptimeMillis() + timeoutMs
        // The network runs in real time: on a loaded machine the wait also lasts some real seconds.
        val realEnd = System.nanoTime() + REAL_WAIT_NANOS
        while (!condition()) {
            check(SystemClock.uptimeMillis() < end || System.nanoTime() < realEnd) { "$what not reached; at ${current?.javaClass?.simpleName}" }
            step()
        }
    }

    private const val REAL_WAIT_NANOS = 15_000_000_000L

    /** Runs until an activity of the class is the current one. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> runUntil(cls: Class<T>, timeoutMs: Long = 10_000): T {
        waitFor(cls.simpleName, timeoutMs) { cls.isInstance(current) }
        return current as T
    }

    private fun step() {
        idle()
        // As the system does, a finished activity is destroyed.
        controllers.filterKeys { it.isFinishing && !it.isDestroyed }.values.forEach { it.pause().stop().destroy() }
        // Robolectric's windows have no surface, so nothing draws: the host draws a frame when the
        // screen changed, which runs what moves on drawing (a pager or a list scrolling to a page).
        current?.window?.decorView?.let { if (it.isDirty) it.draw(frame) }
        // Robolectric hands the started activities back newest first; they open in start order.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val started = generateSequence { app.nextStartedActivity }.toList().asReversed()
        started.filter { it.component != null }.forEach { launch(it) }
        if (started.isNotEmpty()) {
            return
        }
        Thread.sleep(5)
        idle(50)
    }

    fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The text of the newest toast, whether a plain one or one with the app's own layout. */
    fun lastToast(): String? = ShadowToast.getLatestToast()?.let { toast ->
        ShadowToast.getTextOfLatestToast() ?: texts(toast.view).joinToString(" ")
    }
}
