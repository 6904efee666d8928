/*
 * Certifies a game skill through the fake server and checks the stored ability and user records.
 * The companion object's helpers are shared with ServiceTest and RecordVoiceTest. views flattens a
 * view tree, gameCell finds a game in the grid, and openSkill goes from the 我的 tab to a game's
 * skill step. uploadPicture answers the system picker with a generated PNG and waits until the app
 * has an uploaded picture path. User 30012 starts at the game step. After each test, Mine.close
 * finishes all screens.
 */
package com.allevio.module_common_business.auth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_common_business.R
import com.allevio.module_common_business.widget.DividerRelativeLayout
import com.google.gson.JsonArray
import com.tbruyelle.rxpermissions2.RxPermissions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Certify a game skill: pick the game, upload a screenshot, choose a level, submit for review. */
@RunWith(RobolectricTestRunner::class)
class SkillAuthTest : AppTest() {

    @After
    fun zone() = Mine.close()

    companion object {
        // Lists the tree depth first, parent before children, and includes hidden views.
        fun views(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

        /** The grid cell of a game on the skill step. */
        fun gameCell(activity: Activity, name: String): View = views(activity.window.decorView)
            .first { it.id == R.id.txt_game_name && (it as TextView).text == name }.parent as View

        // The wait ends when the level row shows a default level, which means the game's levels
        // have loaded.
        fun openSkill(userCode: String, game: String): AuthSkillActivity {
            Mine.click(Mine.open(userCode), R.id.ll_apply)
            val games = AppHost.runUntil(AuthGameActivity::class.java)
            AppHost.waitFor("games") { views(games.window.decorView).any { it.id == R.id.txt_game_name } }
            gameCell(games, game).performClick()
            val skill = AppHost.runUntil(AuthSkillActivity::class.java)
            AppHost.waitFor("levels") { skill.findViewById<DividerRelativeLayout>(R.id.rl_level).rightText_2.isNotEmpty() }
            return skill
        }

        /** Picks a screenshot in the system picker the app opens and waits for its upload. */
        fun uploadPicture(skill: AuthSkillActivity) {
            // Both permissions are granted first, so the app opens the picker directly without
            // asking.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            skill.findViewById<View>(R.id.img_skill).performClick()
            // The picker intent is captured rather than launched. It is null if the click started
            // nothing.
            val picker = shadowOf(skill).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
            val file = File(skill.cacheDir, "shot.png")
            // A 40×30 image is written with javax ImageIO, on the JVM rather than Android.
            ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
            shadowOf(skill).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            // A non-empty authPic marks the upload as finished.
            AppHost.waitFor("upload") { skill.authPic.isNotEmpty() }
        }
    }

    @Test
    fun certifyASkillWithAScreenshotAndALevel() {
        val skill = openSkill("30012", "王者荣耀")
        assertEquals("王者荣耀", skill.findViewById<TextView>(R.id.common_top_title).text.toString())
        assertEquals("请上传王者荣耀个人主页截图，需看清昵称与段位", skill.findViewById<TextView>(R.id.prompt_text).text.toString())
        uploadPicture(skill)
        // The fake server's store keeps an entry for the uploaded path.
        assertEquals(true, AppHost.server.store.uploaded(skill.authPic) != null)

        skill.findViewById<View>(R.id.rl_level).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Only the visible wheel is set. Value 2 is expected to show as "王者" and to be stored as
        // gameLevel "king".
        views(dialog.window!!.decorView).filterIsInstance<NumberPicker>().first { it.visibility == View.VISIBLE }.value = 2
        dialog.findViewById<View>(R.id.tv_finish).performClick()
        assertEquals("王者", skill.findViewById<DividerRelativeLayout>(R.id.rl_level).rightText_2)

        skill.findViewById<Button>(R.id.btn_confirm).performClick()
        AppHost.waitFor("submitted") { skill.isFinishing }
        assertEquals("提交审核成功", AppHost.lastToast())
        val ability = AppHost.server.store.find("abilities", "uid", "30012")!!
        // All fields are compared as strings. abilityStatus is 20 right after submission.
        assertEquals(listOf("1", "king", "20", skill.authPic), listOf("gameId", "gameLevel", "abilityStatus", "authPic").map { ability[it].asString })
        // The user's status moves from 12 at the game step to 13 once a skill is submitted.
        assertEquals(13, AppHost.server.store.find("users", "userCode", "30012")!!["playerStatus"].asInt)
    }

    @Test
    fun submittingNeedsAPictureThenALevel() {
        // a game whose levels are not set up yet leaves nothing to choose
        AppHost.server.store.find("games", "gameId", "3")!!.add("gameLevel", JsonArray())
        Mine.click(Mine.open("30012"), R.id.ll_apply)
        val games = AppHost.runUntil(AuthGameActivity::class.java)
        AppHost.waitFor("games") { views(games.window.decorView).any { it.id == R.id.txt_game_name } }
        gameCell(games, "英雄联盟").performClick()
        val skill = AppHost.runUntil(AuthSkillActivity::class.java)
        AppHost.run(500)
        val confirm = skill.findViewById<Button>(R.id.btn_confirm)
        confirm.performClick()
        // The picture is checked before the level.
        assertEquals("请上传图片", AppHost.lastToast())
        uploadPicture(skill)
        confirm.performClick()
        assertEquals("请选择水平段位", AppHost.lastToast())
        // Neither failed attempt created an ability record.
        assertEquals(null, AppHost.server.store.find("abilities", "uid", "30012"))
    }

    @Test
    fun aDeniedStoragePermissionIsExplained() {
        val skill = openSkill("30012", "和平精英")
        skill.findViewById<View>(R.id.img_skill).performClick()
        // Lets the permission request fragment be added before the lookup.
        AppHost.run(100)
        val request = skill.fragmentManager.findFragmentByTag("RxPermissions")
        // -1 is PackageManager.PERMISSION_DENIED.
        request.onRequestPermissionsResult(42, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(-1))
        assertEquals("读取文件权限未开启,请到“权限管理”打开", AppHost.lastToast())
    }
}
