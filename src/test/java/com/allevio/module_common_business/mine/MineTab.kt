package com.allevio.module_common_business.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.startAtTab
import com.allevio.module_common_business.R
import com.allevio.module_common_business.fragment.UserFragment
import com.allevio.module_common_business.model.UserInfoHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Splash -> main page -> 我的 tab, and taps on the current screen. */
internal object MineTab {
    fun open(): UserFragment {
        val mine = startAtTab(3).supportFragmentManager.fragments.filterIsInstance<UserFragment>().single()
        val name = mine.view!!.findViewById<TextView>(R.id.txt_nickname)
        AppHost.waitFor("profile") { !UserInfoHelper.isLogin() || name.text != "点击登录" }
        return mine
    }

    /** Opens the 我的 tab and taps one of its rows. */
    fun tapRow(id: Int) {
        open().view!!.findViewById<View>(id).performClick()
        AppHost.run(200)
    }

    fun tap(id: Int) {
        AppHost.current!!.findViewById<View>(id).performClick()
        AppHost.run(200)
    }

    fun text(id: Int): String = AppHost.current!!.findViewById<TextView>(id).text.toString()

    /** Clicks the first view under root showing text. */
    fun clickText(root: View, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
        AppHost.run(200)
    }

    /** The newest dialog still showing. */
    fun dialog(): View = ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView

    /** Answers the newest activity started for a result (Robolectric hands it first), as the picker or cropper the app opened would. */
    fun answer(activity: Activity, data: Intent?, code: Int = Activity.RESULT_OK) {
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, code, data)
        AppHost.run(200)
    }

    /** A small PNG in the app's cache, as a picked photo. */
    fun photo(name: String): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file)
        return Uri.fromFile(file)
    }
}
