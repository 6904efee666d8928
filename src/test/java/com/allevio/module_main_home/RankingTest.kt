/*
 * Robolectric tests of the leaderboard screen, which is opened from three home tab icons (rich,
 * popular and companions). board taps the chosen icon once it has a click listener and returns
 * after first place shows a name. podium reads the name and value texts of places 1 to 3, and
 * entries beyond third are checked in mDatas. The rich board switches from this week to all time
 * through the second radio button.
 */
package com.allevio.module_main_home

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_chat_room.ChatPersonDataActivity
import com.allevio.module_main_home.fragment.MainHomepageFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The leaderboards opened from the home tab's icons, summed by the server per week or in total. */
@RunWith(RobolectricTestRunner::class)
class RankingTest : AppTest() {

    private fun board(icon: Int): RichListActivity {
        val home = mainTab<MainHomepageFragment>(0)
        // performClick on a view without a listener does nothing, so the icon is tapped only once
        // a listener is set.
        AppHost.waitFor("icons") { home.view!!.findViewById<View>(icon).hasOnClickListeners() }
        home.view!!.findViewById<View>(icon).performClick()
        val board = AppHost.runUntil(RichListActivity::class.java)
        AppHost.waitFor("ranking") { board.text(R.id.txt_rich_1).isNotEmpty() }
        return board
    }

    private fun RichListActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun RichListActivity.podium() = listOf(R.id.txt_rich_1, R.id.txt_contribution_1, R.id.txt_rich_2,
        R.id.txt_contribution_2, R.id.txt_rich_3, R.id.txt_contribution_3).map { text(it) }

    @Test
    fun richBoardShowsThisWeekThenAllTime() {
        val board = board(R.id.img_rich)
        assertEquals("富豪榜", board.text(R.id.common_top_title))
        assertEquals(listOf("小红", "贡献值1314", "小明", "贡献值619", "李白", "贡献值66"), board.podium())
        // This week's board has exactly three entries, so nothing is left for the list below the
        // podium.
        assertEquals(0, board.mDatas.size)
        board.findViewById<RadioGroup>(R.id.rg_list).getChildAt(1).performClick()
        // First place was 小红 before the switch, so waiting for 小明 proves the all-time data
        // arrived. A non-empty check would pass on the old text.
        AppHost.waitFor("all time") { board.text(R.id.txt_rich_1) == "小明" }
        assertEquals(listOf("小明", "贡献值5619", "小红", "贡献值1314", "王小虎", "贡献值188"), board.podium())
        // The all-time board has a fourth entry, 李白, which goes to mDatas.
        assertEquals(listOf("李白"), board.mDatas.map { it.userName })
    }

    @Test
    fun popularBoardWithTwoEntriesHidesTheThirdPlaceAndOpensAPersonPage() {
        val board = board(R.id.img_popular)
        assertEquals("人气榜", board.text(R.id.common_top_title))
        // With two entries, the third name and value stay empty and the next line checks that
        // their frame is INVISIBLE.
        assertEquals(listOf("小乔", "礼物价值1413", "阿狸", "礼物价值586", "", ""), board.podium())
        assertEquals(View.INVISIBLE, board.findViewById<View>(R.id.fl_rich_3).visibility)
        board.findViewById<View>(R.id.fl_rich_1).performClick()
        // The first place, 小乔, opens the person page with uid 20002.
        assertEquals(20002, AppHost.runUntil(ChatPersonDataActivity::class.java).intent.getIntExtra("uid", 0))
    }

    @Test
    fun companionsBoardCountsOrders() {
        val board = board(R.id.img_senior)
        assertEquals("大神榜", board.text(R.id.common_top_title))
        // The values are order counts, 3, 2 and 1, from first place to third.
        assertEquals(listOf("王小虎", "接单次数3", "阿狸", "接单次数2", "小乔", "接单次数1"), board.podium())
    }
}
