package com.allevio.module_main_home

import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.RadioGroup
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.MainHomepageActivity
import com.allevio.module_main_home.fragment.MainChatListFragment
import com.allevio.module_main_home.fragment.MainHomepageFragment

/** The main page with the given bottom tab (0 首页, 1 大神) chosen, and its fragment. */
inline fun <reified T : Fragment> mainTab(index: Int): T {
    AppHost.launchApp()
    val main = AppHost.runUntil(MainHomepageActivity::class.java)
    main.findViewById<RadioGroup>(R.id.rg_main).getChildAt(index).performClick()
    AppHost.run(200)
    return main.supportFragmentManager.fragments.first { it is T } as T
}

/** The home tab's room list of one category (type: its id). */
fun categoryPage(home: MainHomepageFragment, type: String): MainChatListFragment =
    home.childFragmentManager.fragments.map { it as MainChatListFragment }.first { it.type == type }

/** Row position of a list, once it shows. */
fun RecyclerView.row(position: Int): View {
    AppHost.waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun RecyclerView.tapRow(position: Int) = row(position).performClick()

/** Runs until the view shows exactly these texts. */
fun View.waitTexts(vararg texts: String) = AppHost.waitFor(texts.joinToString()) { AppHost.texts(this) == texts.toList() }

/** The view under this one showing text. */
fun View.withText(text: String): View = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { runCatching { getChildAt(it).withText(text) }.getOrNull() }.first()
    else -> throw NoSuchElementException(text)
}

/** A finger pulling the view's content down, as a pull-to-refresh. */
fun View.pullDown() = drag(10f, 60f, 600f)

fun View.pullUp() = drag(600f, 550f, 10f)

/** Touches down at from, moves past the slop to start and on to end, and lifts there. */
private fun View.drag(from: Float, start: Float, end: Float) {
    val t = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to start, MotionEvent.ACTION_MOVE to end, MotionEvent.ACTION_UP to end)
        .forEach { (action, y) -> dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0)) }
}
