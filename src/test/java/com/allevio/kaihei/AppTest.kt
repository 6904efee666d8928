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

    /** Waits for the requests a test leaves running, so their answers go with this test's looper (else they log the next test out). */
    @After
    fun settle() {
        val client = NetworkManager::class.java.getDeclaredField("mOkHttpClient").apply { isAccessible = true }.get(NetworkManager.getInstance()) as OkHttpClient?
        val end = System.currentTimeMillis() + 5_000
        while ((client?.dispatcher()?.runningCallsCount() ?: 0) > 0 && System.currentTimeMillis() < end) Thread.sleep(5)
        Thread.sleep(20)
    }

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
