package com.allevio.module_common_business.auth

import android.view.View
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.startAtTab
import com.allevio.module_common_business.R
import com.allevio.module_common_business.fragment.UserFragment
import java.util.TimeZone

/** The 我的 tab of a signed-in user, its profile loaded; the device clock in China's zone, as the app's dates are. */
object Mine {
    private val zone = TimeZone.getDefault()

    /** After a test: its screens closed, so no late image or answer lays out a window into the next test. */
    fun close() {
        AppHost.activities.forEach { it.finish() }
        AppHost.run()
        TimeZone.setDefault(zone)
    }

    fun open(userCode: String): UserFragment {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"))
        AppHost.login(userCode)
        val mine = startAtTab(3).supportFragmentManager.fragments.filterIsInstance<UserFragment>().single()
        AppHost.waitFor("profile") { mine.view!!.findViewById<View>(R.id.ll_apply).hasOnClickListeners() }
        return mine
    }

    fun click(fragment: UserFragment, id: Int) = fragment.view!!.findViewById<View>(id).performClick()
}
