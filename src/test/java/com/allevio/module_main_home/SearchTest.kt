package com.allevio.module_main_home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_chat_room.chatroom.ChatDispatchOrderActivity
import com.allevio.module_common_business.activity.GameSeniorListActivity
import com.allevio.module_common_business.activity.MyDetailActivity
import com.allevio.module_main_home.fragment.MainHomepageFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The search from the home tab over games, rooms and companions, with its history. */
@RunWith(RobolectricTestRunner::class)
class SearchTest : AppTest() {

    private fun searchPage(): SearchResultActivity {
        val home = mainTab<MainHomepageFragment>(0)
        AppHost.waitFor("search bar") { home.view!!.findViewById<View>(R.id.searview).hasOnClickListeners() }
        home.view!!.findViewById<View>(R.id.searview).performClick()
        val page = AppHost.runUntil(SearchResultActivity::class.java)
        // The history, none yet, comes first: its answer hides any results shown before it.
        AppHost.waitFor("no history") { !page.shown(R.id.layout_history) }
        return page
    }

    /** Searches for text; a non-empty one runs until the server has it in the history. */
    private fun SearchResultActivity.search(text: String) {
        if (text.isNotEmpty()) findViewById<EditText>(R.id.edit_search).setText(text)
        findViewById<EditText>(R.id.edit_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val history = AppHost.server.store.all("searchHistory")
        AppHost.waitFor("search $text") { text.isEmpty() || history.size() > 0 && history.last().asJsonObject["content"].asString == text }
    }

    private fun SearchResultActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun findsGamesRoomsAndCompanionsAndOpensThem() {
        val page = searchPage()
        page.search("王")
        page.findViewById<View>(R.id.rl_game).waitTexts("王者荣耀")
        page.findViewById<View>(R.id.rl_chat_room).waitTexts("王者上分车")
        assertEquals("王小虎", page.mPlayerRecord.single().playerName)
        page.findViewById<RecyclerView>(R.id.rl_game).tapRow(0)
        assertEquals("王者荣耀", AppHost.runUntil(GameSeniorListActivity::class.java).title)
        // A fleet room (吃鸡车队) is reached from its game room only, never from a search.
        page.search("车队")
        page.findViewById<View>(R.id.rl_chat_room).waitTexts("开黑车队集结")
        page.search("1002")
        page.findViewById<View>(R.id.rl_chat_room).waitTexts("派单大厅")
        page.findViewById<RecyclerView>(R.id.rl_chat_room).tapRow(0)
        assertEquals(1002, AppHost.runUntil(ChatDispatchOrderActivity::class.java).intent.getIntExtra("rid", 0))
    }

    @Test
    fun anEmptySearchAsksForTextAndNoMatchShowsNoResult() {
        val page = searchPage()
        page.search("")
        assertEquals("请输入您要搜索的内容", AppHost.lastToast())
        page.search("没有这个")
        AppHost.waitFor("no result") { "没有找到相关结果" in AppHost.texts(page.window.decorView) }
        assertEquals(false, page.shown(R.id.refreshLayout))
    }

    @Test
    fun historyListsEachSearchOnceNewestFirstAndDeletesOnTheServer() {
        AppHost.login("20002")
        val page = searchPage()
        listOf("王", "小乔", "王").forEach { page.search(it) }
        page.findViewById<EditText>(R.id.edit_search).setText("")
        val history = page.findViewById<RecyclerView>(R.id.rl_search_list)
        history.waitTexts("王", "小乔")
        history.row(0).findViewById<View>(R.id.img_delete).performClick()
        history.waitTexts("小乔")
        // The row goes at once; the server's copy goes when the delete request arrives.
        AppHost.waitFor("deleted on the server") { AppHost.server.store.all("searchHistory").size() == 1 }
        assertEquals(listOf("小乔"), AppHost.server.store.all("searchHistory").map { it.asJsonObject["content"].asString })
        // A tapped entry searches again; the signed-in companion finding herself opens her own page.
        history.tapRow(0)
        AppHost.waitFor("小乔's row") { "ID：20002" in AppHost.texts(page.findViewById(R.id.rl_senior)) }
        page.findViewById<RecyclerView>(R.id.rl_senior).tapRow(0)
        AppHost.runUntil(MyDetailActivity::class.java)
    }
}
