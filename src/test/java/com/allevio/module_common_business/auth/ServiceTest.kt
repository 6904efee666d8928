/*
 * Tests what a companion manages, as user 30030, whose three skills are stored abilities 31, 32
 * and 33. The tests drive the service list, its switches, the price sheet, the new-skill grid,
 * one-tap online, the month's orders and the contribution ranking. Screens are read by walking the
 * whole view tree with SkillAuthTest.views and keeping only views that are shown. Results are
 * checked against the fake server's store. The h1600dp qualifier gives a tall screen, which gives
 * lists room to lay out their rows for those tree lookups.
 */
package com.allevio.module_common_business.auth

import android.app.Activity
import android.view.View
import android.widget.NumberPicker
import android.widget.Switch
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_chat_room.ChatRichBoardListActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.MonthOrderActivity
import com.allevio.module_common_business.activity.MyNewServiceActivity
import com.allevio.module_common_business.auth.SkillAuthTest.Companion.views
import com.allevio.module_common_business.fragment.BasePriceChooseFragment
import com.allevio.module_common_business.widget.DividerRelativeLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.Calendar

/** A companion's services, order taking per skill, this month's orders and ranking. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ServiceTest : AppTest() {

    @After
    fun zone() = Mine.close()

    /**
     * The store is searched by the id as a string, so 31 looks up "31".
     */
    private fun ability(id: Int) = AppHost.server.store.find("abilities", "playerAbilityId", "$id")!!

    /**
     * Hidden views are skipped. With three skills, only two prices are listed, because the skill
     * under review shows none.
     */
    private fun texts(root: View, id: Int) = views(root).filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }

    /** The row view of a list whose name text (nameId) is name. */
    private fun row(root: View, nameId: Int, name: String): View =
        views(root).first { it.id == nameId && (it as TextView).text == name }.let { var v = it; while (v.parent !is android.support.v7.widget.RecyclerView) v = v.parent as View; v }

    private fun openService(): MyNewServiceActivity {
        val mine = Mine.open("30030")
        // 我的服务 replaces 申请入驻 for a user who is already a companion.
        assertEquals("我的服务", mine.view!!.findViewById<TextView>(R.id.txt_server).text.toString())
        Mine.click(mine, R.id.ll_apply)
        val service = AppHost.runUntil(MyNewServiceActivity::class.java)
        // The list is ready once three skill names are shown.
        AppHost.waitFor("skills") { texts(service.window.decorView, R.id.txt_ability_name).size == 3 }
        return service
    }

    @Test
    fun myServiceListsMySkillsAndTakesOrdersPerSkill() {
        val service = openService()
        val root = service.window.decorView
        assertEquals(listOf("王者荣耀", "英雄联盟", "和平精英"), texts(root, R.id.txt_ability_name))
        // The third skill is still under review, so it has no order switch and no price. That
        // explains the two prices on the next line.
        assertEquals(listOf("接单", "接单", "待审核"), texts(root, R.id.txt_order_tips))
        assertEquals(listOf("20豆子/局", "10豆子/局"), texts(root, R.id.txt_ability_price))
        assertEquals("3", service.findViewById<TextView>(R.id.txt_dispatch).text.toString())
        row(root, R.id.txt_ability_name, "英雄联盟").findViewById<Switch>(R.id.sw_single_service).performClick()
        AppHost.waitFor("saved") { AppHost.lastToast() == "接单状态修改成功" }
        // 英雄联盟 is ability 32, and turning it on stores serviceStatus 1.
        assertEquals(1, ability(32)["serviceStatus"].asInt)
        // The default switch reads on once any single skill takes orders.
        assertEquals(true, service.findViewById<Switch>(R.id.sw_default).isChecked)
    }

    @Test
    fun theDefaultSwitchTurnsEverySkillOff() {
        val service = openService()
        service.findViewById<Switch>(R.id.sw_default).performClick()
        // The states are read again on each check, because a reload rebinds the row views.
        val switches = { views(service.window.decorView).filter { it.id == R.id.sw_single_service && it.isShown }.map { (it as Switch).isChecked } }
        // Two switches are shown because the skill under review has none. The store still sets all
        // three abilities to 0.
        AppHost.waitFor("the list reloaded") { switches() == listOf(false, false) }
        assertEquals(listOf(0, 0, 0), listOf(31, 32, 33).map { ability(it)["serviceStatus"].asInt })
    }

    @Test
    fun aSkillsPriceAndOrderTaking() {
        val service = openService()
        row(service.window.decorView, R.id.txt_ability_name, "王者荣耀").performClick()
        val update = AppHost.runUntil(UpdateServiceStatusActivity::class.java)
        assertEquals("王者", update.findViewById<DividerRelativeLayout>(R.id.dl_level).rightText_2)
        val price = update.findViewById<DividerRelativeLayout>(R.id.dl_price)
        assertEquals("20豆子/局", price.rightText_2)
        price.performClick()
        AppHost.run(300)
        // The price sheet is the dialog fragment tagged "price".
        val sheet = (update.supportFragmentManager.findFragmentByTag("price") as BasePriceChooseFragment).dialog!!.window!!.decorView
        assertEquals(listOf("10.0豆", "20.0豆", "30.0豆", "50.0豆"), texts(sheet, R.id.txt_price))
        sheet.findViewById<View>(R.id.btn_opt).performClick()
        // Confirming with no price chosen leaves the sheet open.
        assertEquals(true, sheet.isShown)
        row(sheet, R.id.txt_price, "50.0豆").performClick()
        // The 50-bean price is locked behind an order count, so choosing it only shows a toast.
        assertEquals("接单满50单解锁", AppHost.lastToast())
        row(sheet, R.id.txt_price, "30.0豆").performClick()
        sheet.findViewById<View>(R.id.btn_opt).performClick()
        AppHost.waitFor("price") { AppHost.lastToast() == "价格修改成功" }
        assertEquals("30.0豆子/局", price.rightText_2)
        // The sheet's "30.0豆" is stored as the integer 30 on ability 31.
        assertEquals(30, ability(31)["abilityPrice"].asInt)
        update.findViewById<Switch>(R.id.sw_service).performClick()
        AppHost.waitFor("off") { ability(31)["serviceStatus"].asInt == 0 }
    }

    @Test
    fun newSkillShowsTheGamesAlreadyCertified() {
        openService().findViewById<View>(R.id.ll_new).performClick()
        val games = AppHost.runUntil(AuthGameActivity::class.java)
        AppHost.waitFor("games") { texts(games.window.decorView, R.id.txt_game_name).isNotEmpty() }
        val status = { game: String -> SkillAuthTest.gameCell(games, game).findViewById<TextView>(R.id.txt_auth_status) }
        // 已审核 marks an approved game and 审核中 one under review. An uncertified game hides the
        // status text.
        assertEquals(listOf("已审核", "已审核", "审核中"), listOf("王者荣耀", "英雄联盟", "和平精英").map { status(it).text.toString() })
        assertEquals(View.GONE, status("阴阳师").visibility)
        SkillAuthTest.gameCell(games, "王者荣耀").performClick()
        AppHost.run(300)
        // Tapping a game that is already certified stays on the grid.
        assertEquals(games, AppHost.current)
    }

    @Test
    fun oneTapOnlineListsApprovedSkills() {
        Mine.click(Mine.open("30030"), R.id.rl_onekey_online)
        val onekey = AppHost.runUntil(OneKeyOpenServiceActivity::class.java)
        val root = onekey.window.decorView
        AppHost.waitFor("skills") { texts(root, R.id.txt_service_name).isNotEmpty() }
        // Only the two approved skills are listed. The one under review is left out.
        assertEquals(listOf("王者荣耀", "英雄联盟"), texts(root, R.id.txt_service_name))
        row(root, R.id.txt_service_name, "英雄联盟").findViewById<Switch>(R.id.sw_default).performClick()
        AppHost.waitFor("saved") { AppHost.lastToast() == "接单状态修改成功" }
        assertEquals(1, ability(32)["serviceStatus"].asInt)
    }

    @Test
    fun oneTapOnlineRebindsARowQuietlyAndPutsARefusedSwitchBack() {
        Mine.click(Mine.open("30030"), R.id.rl_onekey_online)
        val root = AppHost.runUntil(OneKeyOpenServiceActivity::class.java).window.decorView
        AppHost.waitFor("skills") { texts(root, R.id.txt_service_name).isNotEmpty() }
        val first = row(root, R.id.txt_service_name, "王者荣耀")
        val list = first.parent as android.support.v7.widget.RecyclerView
        // The first row is bound to position 1, the other skill's data. The store below shows that
        // rebinding a switch to another state sends no change: 31 stays on and 32 stays off.
        list.adapter!!.bindViewHolder(list.getChildViewHolder(first), 1)
        AppHost.run(500)
        assertEquals(listOf(1, 0), listOf(31, 32).map { ability(it)["serviceStatus"].asInt })
        // A full refresh binds each row to its own skill again before the next step.
        list.adapter!!.notifyDataSetChanged()
        AppHost.run()
        // This edits the stored record directly. 20 is the status that SkillAuthTest finds after a
        // skill is submitted for review, so the server now treats 32 as unapproved.
        ability(32).addProperty("abilityStatus", 20)
        row(root, R.id.txt_service_name, "英雄联盟").findViewById<Switch>(R.id.sw_default).performClick()
        AppHost.waitFor("refused") { AppHost.lastToast() == "技能审核通过后才能接单" }
        AppHost.run()
        // The row is looked up again, because the refresh may have moved the skill to another
        // view.
        assertEquals(false, row(root, R.id.txt_service_name, "英雄联盟").findViewById<Switch>(R.id.sw_default).isChecked)
    }

    @Test
    fun thisMonthsFinishedOrders() {
        openService().findViewById<View>(R.id.view_click_dispatch).performClick()
        val month = AppHost.runUntil(MonthOrderActivity::class.java)
        AppHost.waitFor("orders") { texts(month.window.decorView, R.id.txt_host).isNotEmpty() }
        assertEquals(listOf("小红", "小明", "小明"), texts(month.window.decorView, R.id.txt_host))
        // Each detail line reads game*rounds局 followed by the order's total in beans.
        assertEquals(listOf("王者荣耀*3局 90豆子", "英雄联盟*2局 20豆子", "王者荣耀*2局 40豆子"), texts(month.window.decorView, R.id.txt_order_detail))
    }

    @Test
    fun myMonthlyContributionRanking() {
        openService().findViewById<View>(R.id.view_click_board).performClick()
        val board = AppHost.runUntil(ChatRichBoardListActivity::class.java)
        val list = board.findViewById<View>(R.id.list_rich)
        AppHost.waitFor("ranking") { texts(list, R.id.txt_rich).isNotEmpty() }
        assertEquals("贡献榜", board.findViewById<TextView>(R.id.common_top_title).text.toString())
        assertEquals(listOf("小红", "小明"), texts(list, R.id.txt_rich))
        // The contributions are the per-customer sums of the month's orders. One customer's single
        // 90-bean order gives 90, and the other's 20 and 40 give 60.
        assertEquals(listOf("贡献值90", "贡献值60"), texts(list, R.id.txt_contribution_2))
        assertEquals(listOf("120", "（共2人）"), listOf(R.id.txt_income, R.id.rank_total).map { board.findViewById<TextView>(it).text.toString() })

        // last month: no orders
        board.findViewById<View>(R.id.dl_month).performClick()
        // The month row opens a date picker dialog, which is the latest dialog.
        val picker = ShadowDialog.getLatestDialog()
        // Calendar rolls January back to December of the previous year.
        val last = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        val wheels = views(picker.window!!.decorView).filterIsInstance<NumberPicker>()
        // Wheel 0 is the year and wheel 1 the month. Calendar.MONTH counts from 0, hence the +1.
        // setValueInternal with notify true fires the picker's change listener, which
        // NumberPicker.setValue does not do.
        listOf(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1).forEachIndexed { i, value ->
            ReflectionHelpers.callInstanceMethod<Any>(wheels[i], "setValueInternal", ClassParameter.from(Int::class.java, value), ClassParameter.from(Boolean::class.java, true))
        }
        // The confirm button is found by its 确定 text.
        views(picker.window!!.decorView).first { it is TextView && it.text == "确定" }.performClick()
        // An income of "0" shows that last month's data has replaced this month's.
        AppHost.waitFor("last month") { board.findViewById<TextView>(R.id.txt_income).text.toString() == "0" }
        assertEquals(emptyList<String>(), texts(list, R.id.txt_rich))
    }
}
