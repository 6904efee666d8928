package com.allevio.kaihei

import org.junit.After
import org.junit.Before
import org.junit.BeforeClass

/** Base of the tests that run the app as it starts: the backend stand-in is up before the Application. */
abstract class AppTest {
    @Before
    fun resetHost() = AppHost.reset()

    /** Lets the requests a test leaves running end while its login holds (else the answer logs the next test out). */
    @After
    fun settle() = AppHost.run(200)

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            AppHost.backend()
        }
    }
}
