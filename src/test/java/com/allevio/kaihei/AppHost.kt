package com.allevio.kaihei

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.model.UserInfoManager
import com.dratavia.commonlib.utils.GsonUtils
import com.tencent.imsdk.ImServer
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
    private val controllers = ArrayList<ActivityController<*>>()

    /** Starts the backend stand-in (once per run) and points the app's setting at it. */
    fun backend(): KaiheiServer {
        if (!started) {
            server.start(0)
            System.setProperty("kaihei.api.url", server.baseUrl())
            started = true
        }
        return server
    }

    /** Fresh data and no activities, before each test. */
    fun reset() {
        backend().reset()
        ImServer.reset()
        activities.clear()
    }

    /** Signs a seeded user in as the app's login leaves it: a session from the backend, the stored user. */
    fun login(userCode: String) {
        val session = backend().store.issueSession(userCode)
        UserInfoHelper.putString(UserInfoHelper.USER_KEY, session.key)
        UserInfoHelper.putString(UserInfoHelper.USER_TOKEN, session.token)
        UserInfoHelper.putString(UserInfoHelper.USER_CODE, userCode)
        val user = server.store.find("users", "userCode", userCode).toString()
        UserInfoManager().saveUserVo(GsonUtils.fromJson2(user, UserEntity::class.java))
    }

    /** Destroys the activities a test leaves, so none of them hears a later test's events. */
    fun close() {
        controllers.asReversed().forEach { runCatching { it.destroy() } }
        controllers.clear()
    }

    fun launchApp(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, intent)
        controllers += controller
        val activity = controller.setup().get()
        activities += activity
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
        while (!condition()) {
            check(SystemClock.uptimeMillis() < end) { "$what not reached; at ${current?.javaClass?.simpleName}" }
            step()
        }
    }

    /** Runs until an activity of the class is the current one. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> runUntil(cls: Class<T>, timeoutMs: Long = 10_000): T {
        waitFor(cls.simpleName, timeoutMs) { cls.isInstance(current) }
        return current as T
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric hands the started activities back newest first; they open in start order.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val started = generateSequence { app.nextStartedActivity }.toList().asReversed()
        started.filter { it.component != null }.forEach { launch(it) }
        if (started.isNotEmpty()) {
            return
        }
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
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
