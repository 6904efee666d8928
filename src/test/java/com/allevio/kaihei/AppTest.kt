package com.allevio.kaihei

import org.junit.After
import org.junit.Before
import org.junit.BeforeClass

/** Base of the tests that run the app as it starts: the backend stand-in is up before the Application. */
abstract class AppTest {
    @Before
    fun resetHost() = AppHost.reset()

    @After
    fun closeRooms() = AppHost.closeRooms()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            AppHost.backend()
        }
    }
}
