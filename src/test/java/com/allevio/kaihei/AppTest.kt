package com.allevio.kaihei

import com.dratavia.platform.network.NetworkManager
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass

/** Base of the tests that run the app as it starts: the backend stand-in is up before the Application. */
abstract class AppTest {
    @Before
    fun resetHost() = AppHost.reset()

    /** Lets the requests a test leaves running end while its login holds (else their answer logs the next test out). */
    @After
    fun settle() {
        val client = NetworkManager::class.java.getDeclaredField("mOkHttpClient").apply { isAccessible = true }.get(NetworkManager.getInstance()) as OkHttpClient?
        AppHost.waitFor("the requests to end") { (client?.dispatcher()?.runningCallsCount() ?: 0) == 0 }
        AppHost.run(100)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            AppHost.backend()
        }
    }
}
