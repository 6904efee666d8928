package com.allevio.kaihei

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start (README): the launcher under Robolectric until the main page shows, printing each screen. */
@RunWith(RobolectricTestRunner::class)
class AppStart : AppTest() {
    @Test
    fun start() {
        AppHost.print = true
        AppHost.launchApp()
        AppHost.runUntil(MainHomepageActivity::class.java, 30_000)
        AppHost.run(1_000)
    }
}
