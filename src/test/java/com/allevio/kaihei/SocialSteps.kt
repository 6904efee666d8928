package com.allevio.kaihei

import android.app.Activity
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allevio.module_chat_room.ChatPersonDataActivity
import com.allevio.module_common_business.activity.AttentionListActivity
import com.google.gson.JsonObject

/** Steps a user takes in the social tests. */
fun lists(view: View): List<RecyclerView> = when (view) {
    is RecyclerView -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
    else -> emptyList()
}

/** Shown and not on a pager's page to the side. */
fun onScreen(view: View) = view.isShown && IntArray(2).let { view.getLocationOnScreen(it); it[0] in 0 until view.rootView.width }

/** The shown list whose adapter is of type A, once it has at least rows rows. */
inline fun <reified A> shownList(root: View, rows: Int = 1): RecyclerView {
    AppHost.waitFor("a list of ${A::class.java.simpleName}") {
        lists(root).any { it.adapter is A && onScreen(it) && it.childCount >= rows }
    }
    return lists(root).first { it.adapter is A && onScreen(it) }
}

inline fun <reified A> Activity.rows(rows: Int = 1) = shownList<A>(window.decorView, rows)

/** The texts of every row of a list. */
fun RecyclerView.texts() = (0 until childCount).map { AppHost.texts(getChildAt(it)).joinToString(" ") }

fun Activity.texts() = AppHost.texts(window.decorView)

/** Taps the shown text that reads text under root, as a finger does: the first view from it up that takes taps. */
fun tapText(root: View, text: String) {
    fun find(v: View): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
    generateSequence(find(root)!!) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    AppHost.run()
}

/** The view of the bottom sheet or dialog fragment shown under tag. */
fun FragmentActivity.sheet(tag: String): View {
    AppHost.waitFor("sheet $tag") { supportFragmentManager.findFragmentByTag(tag) != null }
    AppHost.run()
    return (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView
}

/** 我的 -> 关注/粉丝/谁看过我 (tab 0, 1, 2). */
fun openAttention(id: Int): AttentionListActivity {
    startAtTab(3).tap(id)
    return AppHost.runUntil(AttentionListActivity::class.java)
}

/** 我的 -> 关注 -> 小红's homepage, loaded. */
fun openHomepage(): ChatPersonDataActivity {
    val attention = openAttention(R.id.ll_attention)
    attention.rows<com.allevio.module_common_business.fragment.SingleTypeAttentionListFragment.AttentionAdapter>().getChildAt(0).performClick()
    val page = AppHost.runUntil(ChatPersonDataActivity::class.java)
    AppHost.waitFor("homepage") { page.userInfo != null }
    return page
}

fun user(code: String): JsonObject = AppHost.server.store.find("users", "userCode", code)
