/*
 * Tests the signed request and response path against an in-process KaiheiServer, which is started
 * before each test and stopped after it. RequestUtil builds a body with buildAuth,
 * UserInfoApiService sends it synchronously, and ResponseUtil decodes the reply into the given
 * entity class through a callback. When the reply is an error, the callback does not run, and the
 * tests read that as a null result. Storing a token and key in UserInfoHelper makes the next calls
 * as that user. The ad test stores neither.
 */
package com.allevio.module_common_business.utils

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.ChildrenModeEntity
import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_main_home.entity.HomeTotalBannerEntity
import com.dratavia.platform.network.NetworkManager
import kaihei.server.KaiheiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The request/response protocol through RequestUtil, UserInfoApiService and ResponseUtil. */
@RunWith(RobolectricTestRunner::class)
class ProtocolTest {
    private val server = KaiheiServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The server is started before NetworkManager is pointed at its baseUrl(), so the address
        // exists by the time the network layer is set up.
        server.start(0)
        NetworkManager.getInstance().init(app, server.baseUrl())
        UserInfoHelper.init(app, "test")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Sends the body with execute(), so the raw reply is available on return, and hands it to
     * ResponseUtil. result is read right after decryptDataUltra returns, so the callback must run
     * inside that call. If no decoded entity is handed over, null is returned, and the failure
     * tests assert exactly that.
     */
    private fun <T : KaiBaseEntity> call(body: Map<String, Any>, clazz: Class<T>): T? {
        var result: T? = null
        ResponseUtil.decryptDataUltra(app, UserInfoApiService.getInstance().callRequest(body).execute().body(), clazz) { result = it }
        return result
    }

    private fun loginAs(token: String, key: String) {
        UserInfoHelper.putString(UserInfoHelper.USER_TOKEN, token)
        UserInfoHelper.putString(UserInfoHelper.USER_KEY, key)
    }

    /**
     * Walks the view tree depth first and collects the text of every TextView. It is used on toast
     * views, whose message sits inside a layout rather than in a plain string.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun guestGetsSeededAdsUpToAdSize() {
        // adSize 1 limits area L1001 to a single ad, whose areaPic must equal the row seeded in
        // the server store. Area A1001 with adSize 2 then yields two ads.
        val splash = call(RequestUtil("AdInfo").putString("adArea", "L1001").putString("adSize", "1").buildAuth(), HomeTotalBannerEntity::class.java)!!
        assertEquals(server.store.find("ads", "adArea", "L1001").get("areaPic").asString, splash.adInfoList!!.single().areaPic)
        val banners = call(RequestUtil("AdInfo").putString("adArea", "A1001").putString("adSize", "2").buildAuth(), HomeTotalBannerEntity::class.java)!!
        assertEquals(2, banners.adInfoList!!.size)
    }

    @Test
    fun userRequestAndAnswerUseTheUsersKey() {
        // issueSession gives a token and key that the server knows for user 10002. Storing both
        // makes the request and its answer use that user's key.
        val session = server.store.issueSession("10002")
        loginAs(session.token, session.key)
        // modeStatus comes back as 1 for this seeded user, so the reply was decoded with the
        // user's key.
        assertEquals(1, call(RequestUtil("UserAdolescentModeStatus").buildAuth(), ChildrenModeEntity::class.java)!!.modeStatus)
    }

    @Test
    fun unknownTokenLogsOut() {
        loginAs("stale-token", "stale-key")
        // A token the server does not know gives no entity, and the next line checks that the
        // client is logged out.
        assertNull(call(RequestUtil("UserAdolescentModeStatus").buildAuth(), ChildrenModeEntity::class.java))
        assertFalse(UserInfoHelper.isLogin())
    }

    @Test
    fun badSignAndUnknownActionAreToasted() {
        // Adding a pair to a Kotlin map replaces an existing key, so this keeps the body buildAuth
        // made but overwrites its computed sign with "0".
        val forged = RequestUtil("AdInfo").putString("adArea", "L1001").buildAuth() + ("sign" to "0")
        assertNull(call(forged, HomeTotalBannerEntity::class.java))
        // getLatestToast returns the most recent toast, so each toast check must follow its own
        // failing call directly.
        assertEquals(listOf("签名错误"), texts(ShadowToast.getLatestToast().view))
        assertNull(call(RequestUtil("NoSuchAction").buildAuth(), ChildrenModeEntity::class.java))
        assertEquals(listOf("未知的接口: NoSuchAction"), texts(ShadowToast.getLatestToast().view))
    }
}
