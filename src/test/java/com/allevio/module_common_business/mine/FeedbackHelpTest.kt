package com.allevio.module_common_business.mine

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.widget.EditText
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.FeedBackActivity
import com.allevio.module_common_business.activity.HelpCenterActivity
import com.allevio.module_common_business.activity.KaiHeiActivity
import com.allevio.module_common_business.jsbridge.RuxinWebView
import com.allevio.module_common_business.model.UserInfoHelper
import me.iwf.photopicker.PhotoPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Feedback, help pages in the app's browser, its H5 bridge and file chooser, a page's share. */
@RunWith(RobolectricTestRunner::class)
class FeedbackHelpTest : AppTest() {

    @Test
    fun feedbackIsSentWithItsUploadedPicture() {
        AppHost.login("10001")
        // Granting both permissions first lets the tap on the add cell go straight to the picker
        // instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val feedback = openFeedback()
        val grid = feedback.findViewById<RecyclerView>(R.id.rl_pic)
        // The first cell of the picture grid is the one that adds a picture.
        grid.getChildAt(0).performClick()
        MineTab.answer(feedback, Intent().setData(MineTab.photo("shot.png")))
        // mDatas[0] stays empty until the upload returns its URL.
        AppHost.waitFor("upload") { feedback.mDatas[0].isNotEmpty() }
        feedback.findViewById<EditText>(R.id.edti_content).setText("房间里语音有杂音")
        // The text has 8 characters, counted against a limit of 500.
        assertEquals("8/500", MineTab.text(R.id.txt_limit))
        feedback.findViewById<EditText>(R.id.edit_contract).setText("13800000001")
        MineTab.tap(R.id.btn_confirm)
        AppHost.waitFor("sent") { feedback.isFinishing }
        assertEquals("反馈成功", AppHost.lastToast())
        val sent = AppHost.server.store.all("feedbacks").single().asJsonObject
        // The stored imageUrl is the same URL that the upload put into mDatas[0].
        assertEquals(listOf("10001", "房间里语音有杂音", "13800000001", feedback.mDatas[0]),
            listOf("userCode", "content", "contact", "imageUrl").map { sent[it].asString })
        // The URL's last path segment names the stored upload.
        assertTrue(AppHost.server.store.uploaded(Uri.parse(feedback.mDatas[0]).lastPathSegment) != null)
    }

    @Test
    fun emptyFeedbackIsRefused() {
        AppHost.login("10001")
        openFeedback()
        MineTab.tap(R.id.btn_confirm)
        assertEquals("请输入反馈内容", AppHost.lastToast())
        // A refused form posts nothing.
        assertEquals(0, AppHost.server.store.all("feedbacks").size())
    }

    @Test
    fun refusedCameraPermissionIsExplained() {
        AppHost.login("10001")
        val feedback = openFeedback()
        feedback.findViewById<RecyclerView>(R.id.rl_pic).getChildAt(0).performClick()
        // Without the grants the tap starts a permission request; the run lets it reach its
        // fragment.
        AppHost.run(200)
        // The system's permission dialog answers no.
        val asked = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The denial is delivered straight to the fragment tagged "RxPermissions", with both
        // permissions refused.
        feedback.fragmentManager.findFragmentByTag("RxPermissions")
            .onRequestPermissionsResult(42, asked, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("摄像头权限未开启,请到“权限管理”打开", AppHost.lastToast())
    }

    @Test
    fun helpRowOpensTheAgreementInTheAppBrowser() {
        AppHost.login("10001")
        MineTab.tapRow(R.id.ll_help)
        val help = AppHost.runUntil(HelpCenterActivity::class.java)
        // The help page shows the version label with its code after the colon.
        assertTrue(AppHost.texts(help.window.decorView).contains("当前版本 1.2.8:128"))
        MineTab.tap(R.id.dl_user)
        val web = AppHost.runUntil(KaiHeiActivity::class.java).findViewById<RuxinWebView>(R.id.wb_ruxin)
        val url = "https://app.example/agreement/userArgeement.html"
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The login token is put into a ruxin_token cookie for the page's URL.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("ruxin_token=" + UserInfoHelper.getString(UserInfoHelper.USER_TOKEN)))
    }

    @Test
    fun pageBridgeOpensAnotherPageSetsTheNavButtonAndCloses() {
        val page = openSocietyPage()
        val web = page.findViewById<RuxinWebView>(R.id.wb_ruxin)
        // The number passed as the callback index is the one the app uses when it answers.
        call(web, "callToNavBarRight", """{"navbarRightImg":"","navbarRightText":"规则"}""", 1)
        val right = page.findViewById<TextView>(R.id.tv_common_top_right)
        assertEquals("规则", right.text.toString())
        right.performClick()
        // Tapping the right button calls back callback 1 with an empty string.
        assertEquals("javascript:manager.GLOBAL_INSTANCE.callbacks[1](\"\")", shadowOf(web).lastLoadedUrl)
        call(web, "callPushWebView", """{"url":"https://app.example/agreement/hostAgreement.html"}""", 2)
        // The reply to the push comes back on callback 2 before the new page is checked.
        assertEquals("javascript:manager.GLOBAL_INSTANCE.callbacks[2](\"pop native web \")", shadowOf(web).lastLoadedUrl)
        val second = AppHost.runUntil(KaiHeiActivity::class.java)
        // A second KaiHeiActivity instance, not the first one reused.
        assertTrue(second !== page)
        val secondWeb = second.findViewById<RuxinWebView>(R.id.wb_ruxin)
        assertEquals("https://app.example/agreement/hostAgreement.html", shadowOf(secondWeb).lastLoadedUrl)
        // popAppWebPage, sent with no arguments, finishes only the second page.
        call(secondWeb, "popAppWebPage", "", 3)
        assertTrue(second.isFinishing)
    }

    @Test
    fun onlyTheAppsOwnHostGetsTheTokenAndTheBridge() {
        val page = openSocietyPage()
        val web = page.findViewById<RuxinWebView>(R.id.wb_ruxin)
        val token = "douyou_token=" + UserInfoHelper.getString(UserInfoHelper.USER_TOKEN)
        // Following a link to the app's own host sets the douyou_token cookie.
        web.webViewClient.shouldOverrideUrlLoading(web, "https://app.example/agreement/hostAgreement.html")
        assertTrue(CookieManager.getInstance().getCookie("https://app.example/agreement/hostAgreement.html").contains(token))
        web.webViewClient.shouldOverrideUrlLoading(web, "https://other.example/page.html")
        // orEmpty covers a host with no cookies at all, for which getCookie can return null.
        assertFalse(CookieManager.getInstance().getCookie("https://other.example/page.html").orEmpty().contains(token))
        // With the page now on a foreign host, the bridge calls below are ignored.
        web.loadUrl("https://other.example/page.html")
        val right = page.findViewById<TextView>(R.id.tv_common_top_right)
        // Kept so the unchanged label can be compared after the call.
        val before = right.text.toString()
        call(web, "callToNavBarRight", """{"navbarRightImg":"","navbarRightText":"规则"}""", 1)
        assertEquals(before, right.text.toString())
    }

    @Test
    fun pageShareOffersThePlatformsCopiesTheLinkAndAnswersThePage() {
        val web = openSocietyPage().findViewById<RuxinWebView>(R.id.wb_ruxin)
        val share = """{"shareTitle":"开黑","shareUrl":"https://app.example/share.html"}"""
        call(web, "callAppShare", share, 4)
        var platforms = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rl_platforms)
        assertEquals(listOf("微信", "朋友圈", "新浪微博", "复制链接"), AppHost.texts(platforms))
        // Index 3 is 复制链接, which copies shareUrl.
        platforms.getChildAt(3).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        assertEquals("https://app.example/share.html", clipboard.primaryClip!!.getItemAt(0).text)
        call(web, "callAppShare", share, 5)
        platforms = ShadowDialog.getLatestDialog().findViewById(R.id.rl_platforms)
        // Index 0 is 微信.
        platforms.getChildAt(0).performClick()
        // Runs the pending work so that the share completes and the dialog closes.
        AppHost.run()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The share is reported back as "success" on callback 5.
        assertEquals("javascript:manager.GLOBAL_INSTANCE.callbacks[5](\"success\")", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun pageFileChooserGetsThePickedPhotoCompressed() {
        AppHost.login("10001")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        MineTab.tapRow(R.id.ll_help)
        MineTab.tap(R.id.dl_privacy)
        val page = AppHost.runUntil(KaiHeiActivity::class.java)
        val web = page.findViewById<RuxinWebView>(R.id.wb_ruxin)
        var chosen: Array<Uri>? = null
        // The page's file input asks the app, as the web engine does.
        web.webChromeClient!!.onShowFileChooser(web, { chosen = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        })
        val picker = AppHost.runUntil(PhotoPickerActivity::class.java)
        MineTab.answer(picker, Intent().setData(MineTab.photo("page.png")))
        // The picker's result intent is passed on to the page's activity, as the system would do.
        MineTab.answer(page, shadowOf(picker).resultIntent)
        AppHost.waitFor("compressed") { chosen != null }
        // The single URI returned names a compressed copy with the luban_ prefix, not page.png
        // itself.
        assertTrue(chosen!!.single().lastPathSegment!!.startsWith("luban_"))
    }

    private fun openFeedback(): FeedBackActivity {
        // The 意见反馈 row on the 我的 tab.
        MineTab.tapRow(R.id.ll_advice)
        return AppHost.runUntil(FeedBackActivity::class.java)
    }

    /** 我的 -> 帮助中心 -> 社区规范, the page in the app's browser, for a logged-in user. */
    private fun openSocietyPage(): KaiHeiActivity {
        AppHost.login("10001")
        MineTab.tapRow(R.id.ll_help)
        MineTab.tap(R.id.dl_society)
        return AppHost.runUntil(KaiHeiActivity::class.java)
    }

    /** The page asks the app through a ruxin:// navigation, as its script does. */
    private fun call(web: RuxinWebView, method: String, arguments: String, callback: Int) {
        // appendQueryParameter encodes the JSON arguments, so they reach the app as one query
        // value.
        val url = Uri.parse("ruxin://invokeNative").buildUpon().appendQueryParameter("module", "Home")
            .appendQueryParameter("method", method).appendQueryParameter("arguments", arguments)
            .appendQueryParameter("callbackIndex", callback.toString()).build()
        // A main-frame GET with a gesture, as a tapped link would make.
        val request = object : WebResourceRequest {
            override fun getUrl() = url
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, request))
        // Gives the app 200 ms to act and answer the page.
        AppHost.run(200)
    }
}
