/*
 * Starts the grab and dispatch centre directly with its type extra and checks its order lists
 * against the server store. centre opens the main tab for a user, launches the centre and waits
 * until it has orders, and rows gives the underlying list so single rows can be reached. The
 * settings test shows the order the code needs: change a skill switch, wait for the save toast,
 * close settings, then pull down the centre to reload it.
 */
package com.allevio.module_common_business

import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.kaihei.R
import com.allevio.kaihei.Taps
import com.allevio.module_common_business.activity.DispatchOrderActivity
import com.allevio.module_common_business.activity.DispatchSettingActivity
import com.allevio.module_common_business.widget.RefreshListView
import com.allevio.module_main_home.pullDown
import com.allevio.module_main_home.row
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The grab and dispatch centres and their settings. Nothing in the app opens them: the tests start them. */
@RunWith(RobolectricTestRunner::class)
class DispatchOrderTest : AppTest() {
    private fun centre(userCode: String, type: String): DispatchOrderActivity {
        val main = Taps.openTab(userCode, 0)
        // The TYPE extra picks between the grab list and the dispatch list on the same screen.
        main.startActivity(Intent(main, DispatchOrderActivity::class.java).putExtra(DispatchOrderActivity.TYPE, type))
        val centre = AppHost.runUntil(DispatchOrderActivity::class.java)
        // Waiting for a non-empty list keeps tests from reading rows before the first page
        // arrives.
        AppHost.waitFor("orders") { centre.mDatas.isNotEmpty() }
        return centre
    }

    private fun rows(centre: DispatchOrderActivity) = centre.findViewById<RefreshListView>(R.id.common_activity_refresh_list).realListView

    @Test
    fun companionGrabsAQuickOrder() {
        val centre = centre("20002", DispatchOrderActivity.TYPE_ORDER)
        assertEquals(listOf("KH1005"), centre.mDatas.map { it.orderNo })
        val grab = { rows(centre).row(0).findViewById<TextView>(R.id.txt_opt) }
        assertEquals("立即抢单", grab().text.toString())
        grab().performClick()
        // isApply turns 1 on the grabbed order once the server accepts.
        AppHost.waitFor("grabbed") { centre.mDatas.firstOrNull()?.isApply == 1 }
        // The grabbing user is appended after the existing applicants 20001 and 20003.
        assertEquals(listOf(20001, 20003, 20002), AppHost.server.store.find("orders", "orderNo", "KH1005").getAsJsonArray("applicants").map { it.asInt })
    }

    @Test
    fun aRowOfAnEndedDispatchReusedForAnOpenOneIsNoLongerGrey() {
        val list = rows(centre("20001", DispatchOrderActivity.TYPE_DISPATCH))
        // Laying out row 2 creates its holder, which is then rebound with the data of position 0
        // to reproduce a recycled row.
        list.row(2)
        val ended = list.findViewHolderForAdapterPosition(2)!!
        list.adapter!!.bindViewHolder(ended, 0)
        val enter = ended.itemView.findViewById<TextView>(R.id.txt_opt)
        assertEquals("进入派单厅", enter.text.toString())
        // The rebind must set the blue background, not keep the earlier row's.
        assertEquals(R.drawable.bg_round_shade_blue, shadowOf(enter.background).createdFromResId)
    }

    @Test
    fun aSkillSwitchedOffLeavesItsGameOutOfTheDispatchCentre() {
        val centre = centre("20001", DispatchOrderActivity.TYPE_DISPATCH)
        // PD1002 sits between the other two before the switch.
        assertEquals(listOf("PD1001", "PD1002", "PD1000"), centre.mDatas.map { it.orderNo })
        centre.findViewById<TextView>(R.id.tv_common_top_right).performClick()
        val settings = AppHost.runUntil(DispatchSettingActivity::class.java)
        AppHost.waitFor("settings") { settings.mDatas.size == 2 }
        assertEquals(listOf("王者荣耀" to "1", "英雄联盟" to "1"), settings.mDatas.map { it.abilityName to it.abilityStatus })
        // Switching off the second skill, 英雄联盟, is what drops PD1002 after the reload.
        settings.findViewById<RefreshListView>(R.id.common_activity_refresh_list).realListView.row(1).findViewById<Switch>(R.id.sw_default).performClick()
        AppHost.waitFor("saved") { AppHost.lastToast() == "抢派单设置修改成功" }
        settings.finish()
        // The centre does not refresh by itself when settings close; the pull-down reload is
        // needed.
        centre.findViewById<View>(R.id.common_activity_refresh_list).pullDown()
        AppHost.waitFor("the list again") { centre.mDatas.map { it.orderNo } == listOf("PD1001", "PD1000") }
    }
}
