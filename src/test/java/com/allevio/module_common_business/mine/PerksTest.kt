/*
 * Tests for the VIP and 爵位 centre and for avatar decorations, against the seeded user 10001 in
 * AppHost's server store. openTab opens 个性装扮, selects a tab by index and returns the view of that
 * tab's PersonalStyleAllFragment. The decoration tests read the 取消 and 使用 labels beside each
 * frame, then check the user's seatFrame and the userDressUps records d1 and d2.
 */
package com.allevio.module_common_business.mine

import android.support.design.widget.TabLayout
import android.widget.ProgressBar
import android.view.View
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.PersonalStyleActivity
import com.allevio.module_common_business.activity.VipCenterActivity
import com.allevio.module_common_business.fragment.PersonalStyleAllFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The VIP and 爵位 centre, avatar decorations. */
@RunWith(RobolectricTestRunner::class)
class PerksTest : AppTest() {

    @Test
    fun vipCentreShowsWhereMyExperienceStands() {
        AppHost.login("10001")
        MineTab.tapRow(R.id.ll_vip)
        val centre = AppHost.runUntil(VipCenterActivity::class.java)
        // 320 VIP experience is inside VIP2 (100-500); 1500 爵位 experience inside 子爵 (1000-5000).
        AppHost.waitFor("vip") { AppHost.texts(centre.window.decorView).contains("距离升级至VIP3还差180经验值哦！") }
        val texts = AppHost.texts(centre.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("小明", "升级VIP等级，开启更多特权", "专属标识", "进场特效", "专属礼物")))
        // The bar's progress is the raw experience, 320.
        assertEquals(320, centre.findViewById<ProgressBar>(R.id.pb_level).progress)
        MineTab.clickText(centre.window.decorView, "爵位")
        AppHost.waitFor("爵位") { AppHost.texts(centre.window.decorView).contains("距离升级至伯爵还差3500经验值哦！") }
    }

    @Test
    fun wearingAnOwnedDecorationTakesOffTheOneWorn() {
        AppHost.login("10001")
        val owned = openTab(1)
        AppHost.waitFor("owned") { AppHost.texts(owned).containsAll(listOf("星光头像框", "取消", "樱花头像框", "使用")) }
        MineTab.clickText(owned, "使用")
        // An exact list shows that only the sakura frame is worn now.
        AppHost.waitFor("worn") { AppHost.texts(owned) == listOf("星光头像框", "使用", "樱花头像框", "取消") }
        val store = AppHost.server.store
        assertTrue(store.find("users", "userCode", "10001")["seatFrame"].asString.endsWith("/media/frame_sakura.png"))
        // The frame worn before, d1, is marked not in use.
        assertEquals(0, store.find("userDressUps", "dressUpId", "d1")["isUsed"].asInt)
    }

    @Test
    fun decorationNoLongerOwnedCannotBeWorn() {
        AppHost.login("10001")
        val owned = openTab(1)
        AppHost.waitFor("owned") { AppHost.texts(owned).contains("樱花头像框") }
        // d2 is removed on the server after the list shows it, so the wear request is refused.
        AppHost.server.store.all("userDressUps").remove(AppHost.server.store.find("userDressUps", "dressUpId", "d2"))
        MineTab.clickText(owned, "使用")
        AppHost.waitFor("answer") { AppHost.lastToast() == "使用失败" }
    }

    /** 我的 -> 个性装扮 -> the tab at index (全部, 已拥有, 当前装扮); the tab's page. */
    private fun openTab(index: Int): View {
        MineTab.tapRow(R.id.ll_decoration)
        val style = AppHost.runUntil(PersonalStyleActivity::class.java)
        style.findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.select()
        AppHost.run(200)
        // Indexing by tab assumes the fragments are listed in tab order.
        return style.supportFragmentManager.fragments.filterIsInstance<PersonalStyleAllFragment>()[index].view!!
    }
}
