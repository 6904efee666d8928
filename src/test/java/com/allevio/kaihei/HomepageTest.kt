package com.allevio.kaihei

import android.widget.EditText
import android.widget.TextView
import com.allevio.module_chat_room.ChatDynamicFragment
import com.allevio.module_chat_room.ChatGiftFragment
import com.allevio.module_chat_room.ChatPersonActivity
import com.allevio.module_chat_room.chatroom.ChatReportActivity
import com.allevio.module_common_business.activity.SkillDetailActivity
import com.allevio.module_common_business.activity.SkillEvaluateActivity
import com.allevio.module_common_business.activity.CommentAdapter
import com.allevio.module_common_business.fragment.ChatPersonSkillFragment
import com.allevio.module_common_business.fragment.SingleTypeAttentionListFragment.AttentionAdapter
import com.allevio.module_common_business.adapter.MyDynimcAdapter
import com.dratavia.uikit.dialog.MultiChoiceDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Homepages, skills and reviews, block and report, following, fans and visitors. */
@RunWith(RobolectricTestRunner::class)
class HomepageTest : AppTest() {

    /**
     * True when any stored follow has uid following attentionId; order matters, so follows(10001,
     * 10002) means 10001 follows 10002.
     */
    private fun follows(uid: Int, other: Int) = AppHost.server.store.all("follows").any {
        it.asJsonObject.get("uid").asInt == uid && it.asJsonObject.get("attentionId").asInt == other
    }

    @Test
    fun followedUsersHomepageShowsProfileSkillsDynamicsAndGifts() {
        AppHost.login("10001")
        val page = openHomepage()
        // The profile fills in after the server answers; the counts text keeps the screen's own
        // four spaces between its two parts.
        AppHost.waitFor("profile") { page.texts().containsAll(listOf("小红", "关注 1    粉丝 1", "ID:10002", "已关注")) }
        // Seeing the page counts as a visit.
        assertTrue(AppHost.server.store.all("visits").any { it.asJsonObject.get("visitedId").asInt == 10002 })
        tapText(page.window.decorView, "技能")
        // The skill not taking orders is left out.
        assertEquals(listOf("王者荣耀 王者 豆子/局 12单 20"), page.rows<ChatPersonSkillFragment.SkillAdapter>().texts())
        tapText(page.window.decorView, "动态")
        // Two of the seeded dynamics are 小红's.
        assertEquals(2, page.rows<MyDynimcAdapter>().adapter!!.itemCount)
        tapText(page.window.decorView, "礼物")
        assertEquals(listOf("玫瑰 9 9", "棒棒糖 10 2"), page.rows<ChatGiftFragment.GiftAdapter>(2).texts())
    }

    @Test
    fun unfollowAndFollowAgainFromTheHomepage() {
        AppHost.login("10001")
        val page = openHomepage()
        val attention = page.findViewById<TextView>(R.id.txt_attention)
        attention.performClick()
        // The label flips to +关注 only after the server's answer, and the follow record is gone by
        // then.
        AppHost.waitFor("unfollowed") { attention.text.toString() == "+关注" }
        assertTrue(!follows(10001, 10002))
        attention.performClick()
        AppHost.waitFor("followed") { attention.text.toString() == "已关注" }
        assertTrue(follows(10001, 10002))
    }

    /**
     * Opens the first skill row; the skill not taking orders is not listed.
     */
    private fun openSkill(): SkillDetailActivity {
        val page = openHomepage()
        tapText(page.window.decorView, "技能")
        page.rows<ChatPersonSkillFragment.SkillAdapter>().getChildAt(0).performClick()
        val skill = AppHost.runUntil(SkillDetailActivity::class.java)
        // userInfo is set when the skill's data arrives; waiting on it keeps the text checks from
        // running before the page fills.
        AppHost.waitFor("skill") { skill.userInfo != null }
        return skill
    }

    @Test
    fun skillDetailShowsReviewsAndFollows() {
        AppHost.login("10001")
        val skill = openSkill()
        assertTrue(skill.texts().containsAll(listOf("国服打野，带你上分", "20豆子/局", "接单12次", "技术好", "4.8", "已关注")))
        // Two reviews are shown on the detail page.
        assertEquals(2, skill.rows<CommentAdapter>(2).childCount)
        skill.tap(R.id.btn_attention)
        // The skill page's button reads "+ 关注", with a space, unlike the homepage's "+关注".
        AppHost.waitFor("unfollowed") { skill.findViewById<TextView>(R.id.btn_attention).text.toString() == "+ 关注" }
        assertTrue(!follows(10001, 10002))
        skill.tap(R.id.txt_click_all)
        val all = AppHost.runUntil(SkillEvaluateActivity::class.java)
        // The full review list; each reviewer's name is the text before the first space.
        assertEquals(listOf("小明", "阿飞"), all.rows<CommentAdapter>(2).texts().map { it.substringBefore(" ") })
    }

    @Test
    fun blockedUserCannotBeChattedWithUntilUnblocked() {
        AppHost.login("10001")
        val page = openHomepage()
        // The top-right button opens the "more" sheet.
        page.tap(R.id.tv_common_top_right)
        tapText(page.sheet("more"), "拉黑")
        // isBlocked turns 1 after the server answers; the stored block is keyed by the blocked
        // user's id.
        AppHost.waitFor("blocked") { page.userInfo!!.isBlocked == 1 }
        assertNotNull(AppHost.server.store.find("blocks", "blockId", "10002"))
        page.tap(R.id.txt_chat)
        // Chat is refused at once with a toast, so no wait is needed.
        assertEquals("用户已被您拉黑，请先解除拉黑", AppHost.lastToast())
        // The skill page knows it too.
        tapText(page.window.decorView, "技能")
        page.rows<ChatPersonSkillFragment.SkillAdapter>().getChildAt(0).performClick()
        val skill = AppHost.runUntil(SkillDetailActivity::class.java)
        skill.tap(R.id.btn_order)
        assertEquals("用户已被您拉黑，请先解除拉黑", AppHost.lastToast())
        // run() with no time still makes one step, since run is a do-while: the finished skill
        // page is destroyed and the homepage is current again.
        skill.onBackPressed()
        AppHost.run()
        page.tap(R.id.tv_common_top_right)
        tapText(page.sheet("more"), "取消拉黑")
        // isBlocked returns to 0 and the block record is removed before chat opens.
        AppHost.waitFor("unblocked") { page.userInfo!!.isBlocked == 0 }
        assertNull(AppHost.server.store.find("blocks", "blockId", "10002"))
        page.tap(R.id.txt_chat)
        AppHost.runUntil(ChatPersonActivity::class.java)
    }

    @Test
    fun reportFromTheHomepage() {
        AppHost.login("10001")
        val page = openHomepage()
        page.tap(R.id.tv_common_top_right)
        tapText(page.sheet("more"), "举报")
        val report = AppHost.runUntil(ChatReportActivity::class.java)
        assertEquals("举报 小红 的原因", report.findViewById<TextView>(R.id.txt_report_name).text.toString())
        // Waits until the reason list is shown before picking one.
        report.rows<ChatReportActivity.ReportReasonAdapter>(4)
        tapText(report.window.decorView, "广告骚扰")
        report.findViewById<EditText>(R.id.edit_content).setText("发广告")
        report.tap(R.id.btn_confirm)
        AppHost.waitFor("reported") { report.isFinishing }
        assertEquals("举报成功！", AppHost.lastToast())
        val stored = AppHost.server.store.find("reports", "userCode", "10002")
        // The reason is stored as its code, "3" for 广告骚扰, not as its text.
        assertEquals("3", stored.get("reportReason").asString)
        assertEquals("发广告", stored.get("remark").asString)
    }

    @Test
    fun fansCanBeFollowedBackAndVisitorsAreListed() {
        AppHost.login("10001")
        // ll_viewed opens the lists on the visitors tab; 阿飞 is the only visitor.
        val list = openAttention(R.id.ll_viewed)
        assertEquals(listOf("阿飞 25 2024-05-02 20:30"), list.rows<AttentionAdapter>().texts())
        tapText(list.window.decorView, "粉丝")
        val fans = list.rows<AttentionAdapter>(2)
        // 阿飞 follows 10001 without being followed back; 小红 and 10001 follow each other.
        assertEquals(listOf("阿飞 25 2024-05-02 21:00 +关注", "小红 互相关注"), fans.texts())
        tapText(fans.getChildAt(0), "+关注")
        // After following back, 阿飞's row also reads 互相关注; 阿飞 is user 10031.
        AppHost.waitFor("followed back") { fans.texts()[0].endsWith("互相关注") }
        assertTrue(follows(10001, 10031))
    }

    @Test
    fun unfollowAsksFirst() {
        AppHost.login("10001")
        val following = openAttention(R.id.ll_attention).rows<AttentionAdapter>()
        tapText(following.getChildAt(0), "已关注")
        // Cancel leaves the follow in place; only ensure removes it.
        tapDialog<MultiChoiceDialog>(R.id.btn_cancel)
        assertTrue(follows(10001, 10002))
        tapText(following.getChildAt(0), "已关注")
        tapDialog<MultiChoiceDialog>(R.id.btn_ensure)
        // Unfollowing drops 小红, the only followed user, so the list empties.
        AppHost.waitFor("unfollowed") { following.adapter!!.itemCount == 0 }
        assertTrue(!follows(10001, 10002))
    }
}
