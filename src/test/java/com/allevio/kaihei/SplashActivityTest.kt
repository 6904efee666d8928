/*
 * Follows the splash screen from launch. The ad's skip label counts down once per second, then the
 * main page opens and the splash finishes. Pressing back during the countdown stops anything
 * further from opening, and tapping the ad opens its link on top of the main page. The last test
 * points NetworkManager at an address where nothing listens, so the ad request fails and the main
 * page must appear within half a second.
 */
package com.allevio.kaihei

import android.widget.TextView
import com.allevio.module_main_home.RichListActivity
import com.dratavia.platform.network.NetworkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The splash shows the served ad, counts down and opens the main page. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : AppTest() {

    @Test
    fun servedAdCountsDownThenMainPageOpens() {
        val splash = AppHost.launchApp() as SplashActivity
        val skip = splash.findViewById<TextView>(R.id.txt_skip)
        AppHost.waitFor("countdown") { skip.text.toString() == "3s后跳过" }
        // One second of run time must lower the label by one, from 3s to 2s.
        AppHost.run(1_000)
        assertEquals("2s后跳过", skip.text.toString())
        // The rest of the countdown must end within three seconds.
        AppHost.runUntil(MainHomepageActivity::class.java, 3_000)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun leavingDuringTheCountdownOpensNothing() {
        val splash = AppHost.launchApp() as SplashActivity
        AppHost.waitFor("countdown") { splash.findViewById<TextView>(R.id.txt_skip).text.toString() == "3s后跳过" }
        splash.onBackPressed()
        // Four seconds covers the whole countdown, yet the splash must still be the only activity
        // started.
        AppHost.run(4_000)
        assertEquals(listOf(SplashActivity::class.java), AppHost.activities.map { it.javaClass })
    }

    @Test
    fun tappingTheAdOpensItsLinkAfterTheMainPage() {
        val splash = AppHost.launchApp() as SplashActivity
        AppHost.waitFor("countdown") { splash.findViewById<TextView>(R.id.txt_skip).text.toString() == "3s后跳过" }
        splash.findViewById<android.view.View>(R.id.img_launch).performClick()
        // The seeded splash ad links to the rankings, opened over the main page.
        AppHost.runUntil(RichListActivity::class.java, 2_000)
        // Activities are listed in start order, so the link page must come after the main page.
        assertEquals(listOf(SplashActivity::class.java, MainHomepageActivity::class.java, RichListActivity::class.java),
            AppHost.activities.map { it.javaClass })
    }

    @Test
    fun failedAdRequestOpensTheMainPageAtOnce() {
        NetworkManager.getInstance().init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/app/action/")
        AppHost.launchApp()
        AppHost.runUntil(MainHomepageActivity::class.java, 500)
    }
}
