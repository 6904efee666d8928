/*
 * Robolectric tests of the second bottom tab, which has a grid of five cells (four games and 更多)
 * and a pager of per-game companion pages. They also cover the per-game list screen with its sort,
 * gender and drawer filters, the all-games screen, and voice intro playback. companionsTab waits
 * for the grid, gameList taps a cell and waits for GameSeniorListActivity to fill, pick clicks a
 * view and then taps a row in the latest popup, and waitNames polls until the names match exactly
 * and in order. Two tests change the server store directly through AppHost.server.
 */
package com.allevio.module_main_home

import android.support.v7.widget.RecyclerView
import android.view.View
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_common_business.activity.GameSeniorListActivity
import com.allevio.module_common_business.activity.TotalGameListActivity
import com.allevio.module_common_business.utils.KaiAudioPlayer
import com.allevio.module_common_business.widget.RefreshListView
import com.allevio.module_main_home.fragment.SeniorListFragment
import com.allevio.module_main_home.fragment.SingleTypeSeniorFragment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The companions tab, one game's companions with their filters, voice intros, all games. */
@RunWith(RobolectricTestRunner::class)
class CompanionsTabTest : AppTest() {

    /**
     * Exactly 5 grid items means four games plus 更多, as the first test's texts show.
     */
    private fun companionsTab(): SeniorListFragment = mainTab<SeniorListFragment>(1).also { tab ->
        AppHost.waitFor("games") { grid(tab).adapter?.itemCount == 5 }
    }

    private fun grid(tab: SeniorListFragment) = tab.view!!.findViewById<RecyclerView>(R.id.rl_senior_cate)

    /**
     * first throws if no child fragment with that gameId exists yet. The returned page is handed
     * over only after its companion list is non-empty.
     */
    private fun page(tab: SeniorListFragment, gameId: String): SingleTypeSeniorFragment =
        tab.childFragmentManager.fragments.filterIsInstance<SingleTypeSeniorFragment>().first { it.gameId == gameId }
            .also { page -> AppHost.waitFor("companions") { page.mDatas.isNotEmpty() } }

    /** The companions of the game in grid cell index, as the list screen shows them. */
    private fun gameList(index: Int = 0): GameSeniorListActivity {
        // The default index 0 is the first grid cell, 王者荣耀 in the order the first test asserts.
        grid(companionsTab()).tapRow(index)
        return AppHost.runUntil(GameSeniorListActivity::class.java).also { list -> AppHost.waitFor("list") { list.mDatas.isNotEmpty() } }
    }

    private fun GameSeniorListActivity.names() = mDatas.map { it.name }

    /** Opens the popup from the view and picks option position. */
    private fun GameSeniorListActivity.pick(id: Int, position: Int) {
        findViewById<View>(id).performClick()
        // The popup is taken from the application shadow's latest popup window, so the click on id
        // must be what opened it.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rl_pop).tapRow(position)
    }

    /**
     * The whole list is compared, so the order of names must match as well as their set.
     */
    private fun GameSeniorListActivity.waitNames(vararg names: String) = AppHost.waitFor(names.joinToString()) { names() == names.toList() }

    @Test
    fun tabShowsGamesAndTheSecondRecommendedGamesCompanions() {
        val tab = companionsTab()
        // Games come grouped by type (手游 first), four of them and 更多.
        grid(tab).waitTexts("王者荣耀", "和平精英", "阴阳师", "英雄联盟", "更多")
        assertEquals(listOf("王者荣耀", "和平精英", "英雄联盟"), AppHost.texts(tab.view!!.findViewById(R.id.senior_indicator)))
        // The second tab (和平精英) opens first; its companions come best rated first.
        assertEquals(listOf("李白", "王小虎"), page(tab, "2").mDatas.map { it.name })
        // Grid index 3 is 英雄联盟, counting from 0 over 王者荣耀, 和平精英, 阴阳师, 英雄联盟, 更多.
        grid(tab).tapRow(3)
        val list = AppHost.runUntil(GameSeniorListActivity::class.java)
        assertEquals("英雄联盟", list.title)
        list.waitNames("阿狸")
    }

    @Test
    fun pullingTheTabDownReloadsTheShownGamesCompanions() {
        val tab = companionsTab()
        val page = page(tab, "2")
        // Adds a third ability in game 2 for uid 20002, the user shown as 小乔 elsewhere in these
        // tests. After the reload, the page must hold three rows with 小乔 between 李白 and 王小虎.
        AppHost.server.store.all("abilities").add(JsonParser.parseString("""{"playerAbilityId": 99, "uid": 20002, "gameId": 2, "gameLevel": "ace",
            "gameArea": "qq", "abilityPrice": 60, "abilityPriceType": "局", "isDefault": 0, "orderCount": 1, "score": 4.9, "serviceStatus": 1, "abilityStatus": 30, "voice": ""}"""))
        // The drag goes to the tab's root view, and the page fragment must reload from that
        // gesture alone.
        tab.view!!.pullDown()
        AppHost.waitFor("reload") { page.mDatas.size == 3 }
        assertEquals(listOf("李白", "小乔", "王小虎"), page.mDatas.map { it.name })
    }

    @Test
    fun sortAndGenderReorderAndNarrowTheList() {
        val list = gameList()
        assertEquals(listOf("阿狸", "小乔", "王小虎", "貂蝉"), list.names())
        // Sort option 3 gives the order 王小虎, 貂蝉, 小乔, 阿狸.
        list.pick(R.id.ll_sort, 3)
        list.waitNames("王小虎", "貂蝉", "小乔", "阿狸")
        // Gender option 1 narrows the list to 王小虎, and the next line checks that the gender button
        // then shows 男 as its first text.
        list.pick(R.id.ll_gender, 1)
        list.waitNames("王小虎")
        assertEquals("男", AppHost.texts(list.findViewById(R.id.ll_gender))[0])
    }

    @Test
    fun drawerFiltersApplyOnConfirmAndResetOnlyClearsThem() {
        val list = gameList()
        list.findViewById<View>(R.id.ll_filter).performClick()
        val groups = list.findViewById<RecyclerView>(R.id.rl_main_filter)
        // Row 0 of the drawer is the 段位 group, its header followed by three level options.
        groups.row(0).waitTexts("段位", "黄金", "钻石", "王者")
        // Option 0 of group 0 is 黄金, and option 1 of group 1 is the 15-30 bean range named below.
        groups.row(0).findViewById<RecyclerView>(R.id.rl_filter).tapRow(0)
        groups.row(1).findViewById<RecyclerView>(R.id.rl_filter).tapRow(1)
        list.findViewById<View>(R.id.btn_confirm).performClick()
        // 黄金 and 15-30 beans: 王小虎 is 黄金 at 10, 小乔 and 阿狸 are higher levels.
        list.waitNames("貂蝉")
        // Reset clears the drawer's choices but does not reload. After 300 ms the list still holds
        // 貂蝉 alone, and only the next confirm brings back all four.
        list.findViewById<View>(R.id.btn_revert).performClick()
        AppHost.run(300)
        assertEquals(listOf("貂蝉"), list.names())
        list.findViewById<View>(R.id.btn_confirm).performClick()
        list.waitNames("阿狸", "小乔", "王小虎", "貂蝉")
    }

    @Test
    fun allGamesListByTypeAndAGameWithoutCompanionsShowsEmpty() {
        // Cell 4 is 更多, which opens the all-games screen.
        grid(companionsTab()).tapRow(4)
        val all = AppHost.runUntil(TotalGameListActivity::class.java)
        AppHost.waitFor("games") { all.mDatas.isNotEmpty() }
        assertEquals(listOf("手游" to listOf("王者荣耀", "和平精英", "阴阳师"), "端游" to listOf("英雄联盟", "绝地求生")),
            all.mDatas.map { it.gameTypeName to it.gameRecord!!.map { game -> game.gameName } })
        // Row 0 is the 手游 group, and index 2 of its sub-list is 阴阳师, which has no companions.
        all.findViewById<RecyclerView>(R.id.rl_main_game).row(0).findViewById<RecyclerView>(R.id.rl_sub_game_type).tapRow(2)
        val list = AppHost.runUntil(GameSeniorListActivity::class.java)
        assertEquals("阴阳师", list.title)
        list.findViewById<View>(R.id.refresh_senior).waitTexts("暂无数据")
    }

    @Test
    fun aVoiceIntroPlaysToItsEndAndStopsWhenAnotherGameTabIsShown() {
        val tab = companionsTab()
        val page = page(tab, "2")
        // Registers the first companion's voice with ShadowMediaPlayer as 3000 ms long with no
        // preparation delay. Playing from the tap, it still plays at 1000 ms and has ended by 3500
        // ms (1000 + 2500).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page.mDatas[0].voice), ShadowMediaPlayer.MediaInfo(3000, 0))
        val rows = page.view!!.findViewById<RefreshListView>(R.id.rl_senior).realListView
        // 王小虎 has no voice intro for this game: nothing plays.
        rows.row(1).findViewById<View>(R.id.img_audio).performClick()
        assertEquals(false, KaiAudioPlayer.instance.isPlaying)
        rows.row(0).findViewById<View>(R.id.img_audio).performClick()
        AppHost.run(1_000)
        assertEquals(true, KaiAudioPlayer.instance.isPlaying)
        AppHost.run(2_500)
        assertEquals(false, KaiAudioPlayer.instance.isPlaying)
        // A second tap on the same row starts playback again after it has ended.
        rows.row(0).findViewById<View>(R.id.img_audio).performClick()
        AppHost.run(100)
        assertEquals(true, KaiAudioPlayer.instance.isPlaying)
        // withText finds the indicator's 王者荣耀 tab. Showing another game's page must stop the voice
        // that is still playing.
        tab.view!!.findViewById<View>(R.id.senior_indicator).withText("王者荣耀").performClick()
        AppHost.run(300)
        assertEquals(false, KaiAudioPlayer.instance.isPlaying)
    }
}
