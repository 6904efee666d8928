package com.allevio.module_common_business.auth

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.MainHomepageActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.fragment.UserFragment
import java.util.TimeZone

/** The 我的 tab of a signed-in user, its profile loaded; the device clock in China's zone, as the app's dates are. */
object Mine {
    private val zone = TimeZone.getDefault()

    fun close() = TimeZone.setDefault(zone)

    fun open(userCode: String): UserFragment {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"))
        AppHost.login(userCode)
        AppHost.launchApp()
        val main = AppHost.runUntil(MainHomepageActivity::class.java, 30_000)
        val tabs = main.findViewById<RadioGroup>(com.allevio.kaihei.R.id.rg_main)
        (0 until tabs.childCount).map { tabs.getChildAt(it) as RadioButton }.first { it.text == "我的" }.performClick()
        AppHost.run(100)
        var mine = main.supportFragmentManager.fragments.filterIsInstance<UserFragment>().firstOrNull()
        if (mine == null) { // TODO until the tabs land: host the fragment as the tab would
            mine = UserFragment()
            main.supportFragmentManager.beginTransaction().add(com.allevio.kaihei.R.id.main_frame, mine).commitNow()
        }
        AppHost.waitFor("profile") { mine.view!!.findViewById<View>(R.id.ll_apply).hasOnClickListeners() }
        return mine
    }

    fun click(fragment: UserFragment, id: Int) = fragment.view!!.findViewById<View>(id).performClick()
}
