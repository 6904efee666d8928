package com.allevio.kaihei

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.support.v4.view.ViewPager
import android.widget.EditText
import android.widget.TextView
import com.allevio.module_chat_room.message.MessageChatActivity
import com.allevio.module_common_business.UploadMultiMediaAdapter
import com.allevio.module_common_business.activity.ImageBrowseActivity
import com.allevio.module_common_business.activity.MyDetailActivity
import com.allevio.module_common_business.activity.PersonDynamicDetailActivity
import com.allevio.module_common_business.activity.UploadStatusActivity
import com.allevio.module_common_business.adapter.MyDynimcAdapter
import com.allevio.module_common_business.widget.KaiHeiDialog
import com.amap.api.location.AMapLocationClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Locale

/** The dynamic square, posting, a dynamic's detail, pictures full screen. */
@RunWith(RobolectricTestRunner::class)
class DynamicTest : AppTest() {

    /** 大神 -> 动态广场, signed in as 小明. */
    private fun openSquare(): MessageChatActivity {
        // AppHost.login writes the backend session and the stored user directly, so the app starts
        // signed in without passing through its login screens.
        AppHost.login("10001")
        // Tab index 1 is the one the doc comment calls 大神; the square opens as a
        // MessageChatActivity, which runUntil waits for.
        startAtTab(1).tap(R.id.txt_package)
        return AppHost.runUntil(MessageChatActivity::class.java)
    }

    @Test
    fun squareListsNewestFirstAndDeletesOnlyMine() {
        // Rows come newest first: 小红's weekend post leads, and row 1 is 小明's own dynamic, the only
        // one with a 删除 button.
        val list = openSquare().rows<MyDynimcAdapter>(3)
        val rows = list.texts()
        assertTrue(rows[0].startsWith("小红 2024-05-03 09:00 周末带妹"))
        // Only my own dynamic offers 删除.
        assertEquals(listOf(false, true, false), rows.take(3).map { it.contains("删除") })
        // Row 1 is the one the check above found to be mine; deleting asks for confirmation in a
        // KaiHeiDialog first.
        list.getChildAt(1).findViewById<TextView>(R.id.txt_del).performClick()
        tapDialog<KaiHeiDialog>(R.id.btn_ensure)
        // The square holds the four seeded dynamics, so after one is deleted the adapter holds
        // three; waiting on the count as well as the toast covers the list refresh that follows
        // the server's answer.
        AppHost.waitFor("deleted") { AppHost.lastToast() == "删除成功" && list.adapter!!.itemCount == 3 }
        assertNull(AppHost.server.store.find("dynamics", "id", "3"))
        assertFalse(list.texts().any { it.contains("第一条动态") })
    }

    @Test
    fun myPageListsOnlyMyDynamicsAndDeletesThem() {
        AppHost.login("10001")
        // Tab index 3 is the user's own tab; its header opens MyDetailActivity.
        startAtTab(3).tap(R.id.cl_user)
        val mine = AppHost.runUntil(MyDetailActivity::class.java)
        tapText(mine.window.decorView, "动态")
        val list = mine.rows<MyDynimcAdapter>()
        // Only one seeded dynamic belongs to 小明, so his page lists a single row.
        assertEquals(1, list.adapter!!.itemCount)
        tapText(list.getChildAt(0), "删除")
        tapDialog<KaiHeiDialog>(R.id.btn_ensure)
        AppHost.waitFor("deleted") { list.adapter!!.itemCount == 0 }
        assertNull(AppHost.server.store.find("dynamics", "id", "3"))
    }

    private fun openUpload(): UploadStatusActivity {
        // Camera, storage and both location permissions are granted before the screen opens, for
        // the picture and location steps of the tests that use it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        AppHost.login("10001")
        startAtTab(3).tap(R.id.img_camera)
        return AppHost.runUntil(UploadStatusActivity::class.java)
    }

    @Test
    fun postWithPictureAndLocationAppearsOnTheSquare() {
        val upload = openUpload()
        // The add tile -> 图片 -> the system picker, which hands back one picture.
        upload.rows<UploadMultiMediaAdapter>().getChildAt(0).performClick()
        // The latest dialog is the chooser the add tile opened; txt_image picks pictures rather
        // than video.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_image).performClick()
        // peek leaves the picker intent queued; AppHost.step never launches it, since an
        // ACTION_GET_CONTENT intent carries no component.
        val picker = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // A temp file with three known bytes lets the upload be compared byte for byte at the end.
        val picture = File.createTempFile("pic", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Delivers the picker's answer to the upload screen as an activity result carrying the
        // file's URI.
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // Two children: the add tile and the one picked picture.
        assertEquals(2, upload.rows<UploadMultiMediaAdapter>(2).childCount)
        // The device is in Hangzhou.
        val app = RuntimeEnvironment.getApplication()
        // The GPS provider is enabled and given a fix at 30.27, 120.15; AMap's geocoder then
        // answers with 中国 and 杭州市, which the screen joins as 中国·杭州市.
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.27; longitude = 120.15; time = 1 })
        shadowOf(AMapLocationClient.geocoder(app)).setFromLocation(listOf(Address(Locale.CHINA).apply { countryName = "中国"; locality = "杭州市" }))
        upload.tap(R.id.txt_location)
        val location = upload.findViewById<TextView>(R.id.txt_location)
        AppHost.waitFor("a location") { location.text.toString() == "中国·杭州市" }
        upload.type(R.id.edit_content, "新动态")
        // "新动态" is three characters, hence 3 of the 140 allowed.
        assertEquals("3/140", upload.findViewById<TextView>(R.id.txt_limit).text.toString())
        upload.tap(R.id.tv_common_top_right)
        AppHost.waitFor("posted") { upload.isFinishing }
        // The post just made is the last stored dynamic.
        val posted = AppHost.server.store.all("dynamics").last().asJsonObject
        assertEquals("新动态", posted.get("content").asString)
        assertEquals("中国·杭州市", posted.get("address").asString)
        // The picture went to the OSS stand-in and is served back from the post's URL.
        val url = posted.getAsJsonArray("picList")[0].asString
        assertEquals(listOf<Byte>(1, 2, 3), AppHost.server.store.uploaded(url.substringAfterLast('/')).toList())
    }

    @Test
    fun postNeedsContentOfAtMost140Characters() {
        val upload = openUpload()
        val publish = upload.findViewById<TextView>(R.id.tv_common_top_right)
        // With neither content nor a picture, publishing is refused with a toast.
        publish.performClick()
        AppHost.waitFor("refused") { AppHost.lastToast() == "请选择图片/视频，或输入内容" }
        // 141 characters, one over the limit; the button stays clickable, so the length is checked
        // only on tap.
        upload.type(R.id.edit_content, "长".repeat(141))
        assertTrue(publish.isClickable)
        // A second tap within a second is ignored.
        AppHost.run(1_000)
        publish.performClick()
        AppHost.waitFor("refused") { AppHost.lastToast() == "动态内容不得超过140个字符" }
        assertFalse(upload.isFinishing)
        // Still the four seeded dynamics: neither refused tap stored a post.
        assertEquals(4, AppHost.server.store.all("dynamics").size())
        // Emptied content makes the publish button unclickable again.
        upload.type(R.id.edit_content, "")
        assertFalse(publish.isClickable)
        // Without a fix the screen shows its default place; removing it sends none.
        upload.tap(R.id.txt_location)
        // This test simulates no fix, so the screen falls back to 浙江省·杭州市.
        AppHost.waitFor("a location") { upload.findViewById<TextView>(R.id.txt_location).text.toString() == "浙江省·杭州市" }
        upload.tap(R.id.btn_delete_location)
        assertEquals("点击获取位置信息", upload.findViewById<TextView>(R.id.txt_location).text.toString())
        upload.type(R.id.edit_content, "短")
        // Lets app time pass the fast-tap window again before the real post.
        AppHost.run(1_000)
        upload.tap(R.id.tv_common_top_right)
        AppHost.waitFor("posted") { upload.isFinishing }
        // With the location removed, the stored address is JSON null rather than the default
        // place.
        assertTrue(AppHost.server.store.all("dynamics").last().asJsonObject.get("address").isJsonNull)
    }

    /** The square -> 小明's own dynamic (commented by 小红). */
    private fun openDetail(): PersonDynamicDetailActivity {
        // Row 1 of the square is 小明's own dynamic.
        openSquare().rows<MyDynimcAdapter>(3).getChildAt(1).performClick()
        val detail = AppHost.runUntil(PersonDynamicDetailActivity::class.java)
        // Waits for the comment rows, so callers find the detail loaded.
        detail.rows<PersonDynamicDetailActivity.DynamicCommentAdapter>()
        return detail
    }

    @Test
    fun detailLikesAndComments() {
        val detail = openDetail()
        assertTrue(detail.texts().containsAll(listOf("第一条动态", "小红", "欢迎欢迎", "点赞")))
        detail.tap(R.id.txt_status_praise)
        // The label turns to 已点赞 only once the server has answered.
        AppHost.waitFor("liked") { detail.findViewById<TextView>(R.id.txt_status_praise).text.toString() == "已点赞" }
        // The new like joins one earlier like, giving two entries.
        assertEquals(2, detail.rows<PersonDynamicDetailActivity.PraiseAdapter>(2).childCount)
        detail.type(R.id.edit_comment, "谢谢")
        detail.tap(R.id.txt_send)
        // The sent comment is added after 小红's, as the second row.
        val comments = detail.rows<PersonDynamicDetailActivity.DynamicCommentAdapter>(2)
        assertTrue(comments.texts()[1].contains("谢谢"))
        // The field is cleared after sending.
        assertEquals("", detail.findViewById<EditText>(R.id.edit_comment).text.toString())
        // Closing the detail refreshes its row on the square.
        detail.finish()
        // Finishing the detail makes the square, still open below it, current again.
        val row = AppHost.runUntil(MessageChatActivity::class.java).rows<MyDynimcAdapter>(3).getChildAt(1)
        AppHost.waitFor("counts") { row.findViewById<TextView>(R.id.txt_comment).text.toString() == "2" }
        assertEquals("2", row.findViewById<TextView>(R.id.txt_zan).text.toString())
    }

    @Test
    fun emptyCommentIsRefusedAndAReplyNamesItsTarget() {
        val detail = openDetail()
        // An empty comment is refused with an immediate toast, so no wait is needed.
        detail.tap(R.id.txt_send)
        assertEquals("请输入评论内容", AppHost.lastToast())
        val comments = detail.rows<PersonDynamicDetailActivity.DynamicCommentAdapter>()
        // Tapping 小红's comment makes the next comment a reply to her, as the hint shows.
        comments.getChildAt(0).performClick()
        assertEquals("回复 小红", detail.findViewById<EditText>(R.id.edit_comment).hint.toString())
        detail.type(R.id.edit_comment, "好的")
        detail.tap(R.id.txt_send)
        AppHost.waitFor("reply shown") { comments.childCount == 2 }
        // A reply row reads sender, 回复, target, then the text.
        assertTrue(comments.texts()[1].startsWith("小明 回复 小红 好的"))
    }

    @Test
    fun tappedPictureOpensFullScreenAtItsPlace() {
        val square = openSquare().rows<MyDynimcAdapter>(3)
        // 小红's first dynamic, the oldest, has three pictures; tap the second.
        square.scrollToPosition(3)
        // scrollToPosition only requests a layout; waitFor steps the looper, and AppHost draws a
        // frame when the screen changed, until the holder at position 3 is bound.
        AppHost.waitFor("the oldest row") { square.findViewHolderForAdapterPosition(3) != null }
        // The picture grid inside that row, with its three pictures.
        val pictures = shownList<MyDynimcAdapter.SubDynamicAdapter>(square.findViewHolderForAdapterPosition(3)!!.itemView, 3)
        pictures.getChildAt(1).findViewById<android.view.View>(R.id.img).performClick()
        val browse = AppHost.runUntil(ImageBrowseActivity::class.java)
        val pager = browse.findViewById<ViewPager>(R.id.ac_image_browse_view_pager)
        // The browser holds all three pictures and opens at index 1, the one tapped.
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
    }
}
