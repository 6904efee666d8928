/*
 * Tests for the 我的 tab, the detail page and the profile editor, checked against the seeded user
 * 10001 in AppHost's server store. The edit test sets each field, goes through the area, birthday
 * and gender pickers, and gets the avatar picked, cropped by uCrop and uploaded. It then saves,
 * checks the stored record and the uploads, and reads the new values back on the main page and the
 * detail page. openEdit reaches the editor only through the detail page. Other tests cover the
 * logged-out tab, copying the ID, and starting a QQ chat.
 */
package com.allevio.module_common_business.mine

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.kaihei.MainHomepageActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.LoginPwdActivity
import com.allevio.module_common_business.activity.MyDetailActivity
import com.allevio.module_common_business.activity.UpdateMyDetailActivity
import com.allevio.module_common_business.auth.SkillAuthTest.Companion.views
import com.allevio.module_common_business.widget.DividerRelativeLayout
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The 我的 tab, my detail page, editing my profile, customer service by QQ. */
@RunWith(RobolectricTestRunner::class)
class MyTabTest : AppTest() {

    @Test
    fun myTabShowsTheServedProfileAndCopiesMyId() {
        AppHost.login("10001")
        // MineTab.open waits until the served profile has replaced the placeholder name.
        val view = MineTab.open().view!!
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        assertEquals("小明", text(R.id.txt_nickname))
        // The label has a leading space and a full-width colon.
        assertEquals(" ID：10001", text(R.id.txt_id))
        // One followed user, two fans, one visitor in the seed.
        assertEquals(listOf("1", "2", "1"), listOf(text(R.id.txt_follower), text(R.id.txt_fans_count), text(R.id.txt_viewing)))
        view.findViewById<TextView>(R.id.txt_copy).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("10001", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", AppHost.lastToast())
    }

    @Test
    fun loggedOutTabAsksToLogIn() {
        val view = MineTab.open().view!!
        assertEquals("点击登录", view.findViewById<TextView>(R.id.txt_nickname).text.toString())
        // The counts show "-" when logged out.
        view.findViewById<TextView>(R.id.txt_fans_count).also { assertEquals("-", it.text.toString()) }
        // When logged out, the VIP row opens the login screen.
        view.findViewById<View>(R.id.ll_vip).performClick()
        AppHost.runUntil(LoginPwdActivity::class.java)
    }

    @Test
    fun avatarCardOpensMyDetails() {
        AppHost.login("10001")
        MineTab.tapRow(R.id.cl_user)
        val detail = AppHost.runUntil(MyDetailActivity::class.java)
        val texts = AppHost.texts(detail.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("个人资料", "小明", "性别：男", "地区：浙江省 杭州市",
            "星座：金牛座", "个性签名：一起开黑", "ID：10001")))
    }

    @Test
    fun editedProfileIsSavedWithTheUploadedAvatar() {
        // Gender is set to "0", which the wheel shows as 女, before login, so the edit below has
        // something to change.
        AppHost.server.store.find("users", "userCode", "10001").addProperty("userGender", "0")
        AppHost.login("10001")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val edit = openEdit()
        edit.findViewById<DividerRelativeLayout>(R.id.nick_name).rightText.setText("小明同学")
        edit.findViewById<DividerRelativeLayout>(R.id.dr_memo).rightText.setText("周末开黑")
        // The pickers open on their first entries: 北京市 北京市, and 1990-02-01.
        MineTab.tap(R.id.dr_area)
        // The area picker fills in before its 确定 can be used, so the test waits for its title.
        AppHost.waitFor("area picker") { AppHost.texts(MineTab.dialog()).contains("城市选择") }
        MineTab.clickText(MineTab.dialog(), "确定")
        MineTab.tap(R.id.dr_birth)
        MineTab.clickText(MineTab.dialog(), "确定")
        // Gender: 女 -> 男 on its wheel.
        MineTab.tap(R.id.dr_gender)
        // Moves the gender wheel from 0 to 1, which the save stores as "1".
        views(MineTab.dialog()).filterIsInstance<NumberPicker>().first().value = 1
        MineTab.clickText(MineTab.dialog(), "完成")
        // The avatar: picked, cropped by uCrop, uploaded to the bucket.
        MineTab.tap(R.id.img_potrait)
        MineTab.answer(edit, Intent().setData(MineTab.photo("pick.png")))
        // The crop screen is closed at once; its output is supplied by the answer on the next
        // line.
        AppHost.runUntil(UCropActivity::class.java).finish()
        MineTab.answer(edit, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, MineTab.photo("crop.jpeg")))
        // The private haderUrl field holds the avatar URL and stays "" until the upload returns.
        val avatar = UpdateMyDetailActivity::class.java.getDeclaredField("haderUrl").apply { isAccessible = true }
        AppHost.waitFor("upload") { avatar.get(edit) != "" }
        // One album picture, compressed and uploaded.
        edit.findViewById<RecyclerView>(R.id.rl_pic).getChildAt(0).performClick()
        MineTab.answer(edit, Intent().setData(MineTab.photo("album.png")))
        // Waits until the picture list holds two entries.
        AppHost.waitFor("album upload") { edit.mDatas.size == 2 }
        MineTab.tap(R.id.btn_update_confirm)
        AppHost.waitFor("saved") { edit.isFinishing }
        assertEquals("更新成功!", AppHost.lastToast())
        val user = AppHost.server.store.find("users", "userCode", "10001")
        assertEquals(listOf("小明同学", "北京市", "北京市", "1990-02-01", "周末开黑", "1"),
            listOf("userName", "userProvince", "userCity", "userBirthday", "userMemo", "userGender").map { user[it].asString })
        val uploaded = listOf(user["userHeaderPic"].asString, user["picList"].asJsonArray.single().asString)
        // Both the avatar and the album picture name files that the store received.
        assertTrue(uploaded.all { AppHost.server.store.uploaded(Uri.parse(it).lastPathSegment) != null })
        // Back on the main page, the 我的 tab shows the new name.
        val main = AppHost.runUntil(MainHomepageActivity::class.java)
        // The tab reloads the profile, so the test waits for the new name.
        AppHost.waitFor("refresh") { AppHost.texts(main.window.decorView).contains("小明同学") }
        main.findViewById<View>(R.id.cl_user).performClick()
        val detail = AppHost.runUntil(MyDetailActivity::class.java)
        AppHost.waitFor("details") { AppHost.texts(detail.window.decorView).contains("性别：男") }
    }

    @Test
    fun customerServiceOpensQqChatOnlyWhenQqIsInstalled() {
        AppHost.login("10001")
        val customer = MineTab.open().view!!.findViewById<View>(R.id.ll_customer)
        customer.performClick()
        // With no QQ package installed, only a toast appears.
        assertEquals("暂未安装qq", AppHost.lastToast())
        val app = RuntimeEnvironment.getApplication()
        // Installing the package is enough for the tap to start the chat intent.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        customer.performClick()
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=1234567890", shadowOf(app).peekNextStartedActivity().dataString)
    }

    @Test
    fun emptyNicknameIsRefusedByTheServer() {
        AppHost.login("10001")
        val edit = openEdit()
        edit.findViewById<DividerRelativeLayout>(R.id.nick_name).rightText.setText("")
        MineTab.tap(R.id.btn_update_confirm)
        AppHost.waitFor("answer") { AppHost.lastToast() == "昵称不能为空" }
        // The refusal comes from the server, and the stored name stays unchanged.
        assertEquals("小明", AppHost.server.store.find("users", "userCode", "10001")["userName"].asString)
    }

    /** 我的 -> my card -> 编辑资料. */
    private fun openEdit(): UpdateMyDetailActivity {
        MineTab.tapRow(R.id.cl_user)
        AppHost.runUntil(MyDetailActivity::class.java)
        MineTab.tap(R.id.btn_update)
        return AppHost.runUntil(UpdateMyDetailActivity::class.java)
    }
}
