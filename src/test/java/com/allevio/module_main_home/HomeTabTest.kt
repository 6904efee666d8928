/*
 * Robolectric tests of the first bottom tab. They expect three banner pages, four category tabs
 * with the pager starting on index 1, and category "2" listing its rooms from the server store.
 * Tapping a room opens ChatRoomActivity with its rid. The second test adds a room straight into
 * the store and pulls the page down, expecting the reload to list it first.
 */
package com.allevio.module_main_home

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_chat_room.chatroom.ChatRoomActivity
import com.allevio.module_common_business.widget.KaiBanner.KaiBanner
import com.allevio.module_main_home.fragment.MainHomepageFragment
import com.google.gson.JsonParser
import net.lucode.hackware.magicindicator.MagicIndicator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home tab's banners and the rooms of each category. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest : AppTest() {

    @Test
    fun bannersAndTheSecondCategorysRoomsShowAndARoomOpens() {
        val home = mainTab<MainHomepageFragment>(0)
        val banner = home.view!!.findViewById<KaiBanner>(R.id.banner_homepage)
        AppHost.waitFor("banners") { banner.viewPager.adapter?.count == 3 }
        assertEquals(listOf("推荐", "开黑", "娱乐", "新厅"), AppHost.texts(home.view!!.findViewById<MagicIndicator>(R.id.chat_indicator)))
        // Index 1 is the second tab, 开黑, whose page is the category with type "2" read next.
        assertEquals(1, home.view!!.findViewById<ViewPager>(R.id.vp_chat_room).currentItem)
        val rooms = categoryPage(home, "2")
        AppHost.waitFor("rooms") { rooms.datas.isNotEmpty() }
        // The server lists the category's rooms hottest first, each with its owner as the host.
        assertEquals(listOf("王者上分车" to "阿狸", "峡谷娱乐局" to "王小虎"), rooms.datas.map { it.title to it.anchor })
        rooms.view!!.findViewById<RecyclerView>(R.id.rl_chat_list).tapRow(0)
        val room = AppHost.runUntil(ChatRoomActivity::class.java)
        assertEquals(1001, room.intent.getIntExtra("rid", 0))
    }

    @Test
    fun pullingTheTabDownReloadsTheShownCategory() {
        val home = mainTab<MainHomepageFragment>(0)
        // categoryPage casts every child fragment and takes the first with a matching type, so all
        // four pages must exist before it is called.
        AppHost.waitFor("tabs") { home.childFragmentManager.fragments.size == 4 }
        val rooms = categoryPage(home, "2")
        AppHost.waitFor("rooms") { rooms.datas.size == 2 }
        // typeIds [2] places the room in the shown category, and heat 9999 puts it first, since
        // rooms come hottest first.
        AppHost.server.store.all("rooms").add(JsonParser.parseString(
            """{"rid": 1099, "chatroomType": 150, "title": "新开的房", "coverImg": "", "ownerCode": "20003", "typeIds": [2], "heat": 9999}"""))
        home.view!!.findViewById<View>(R.id.root_layout).pullDown()
        AppHost.waitFor("new room") { rooms.datas.size == 3 }
        assertEquals("新开的房", rooms.datas[0].title)
    }
}
