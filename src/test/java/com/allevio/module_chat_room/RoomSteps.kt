package com.allevio.module_chat_room

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.MainHomepageActivity
import com.allevio.module_chat_room.chatroom.BaseChatActivity
import com.google.gson.JsonObject
import com.dratavia.platform.router.NavRouter

/** Steps in a voice room for the room feature tests: signed in as 10003 (a numeric user code). */
fun enterRoom(rid: Int, type: Int = 150): BaseChatActivity {
    AppHost.login("10003")
    AppHost.launchApp()
    val main = AppHost.runUntil(MainHomepageActivity::class.java)
    NavRouter.getInstance().toUri(main, "kaihei://chat/person/room/common?roomId=$rid&roomType=$type")
    val room = AppHost.runUntil(BaseChatActivity::class.java)
    AppHost.waitFor("own entry message", 60_000) { room.roomUserEntity != null }
    return room
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

/** The item view at index of a list, once laid out. */
fun RecyclerView.item(index: Int): View {
    AppHost.waitFor("item $index") { findViewHolderForAdapterPosition(index) != null }
    return findViewHolderForAdapterPosition(index)!!.itemView
}

fun roomState(rid: Int): JsonObject = AppHost.server.store.find("roomStates", "rid", rid.toString())

/** A list of the room's state (members, seats...), read under the store's lock as the server's socket thread writes it. */
fun roomList(rid: Int, list: String): List<String?> =
    synchronized(AppHost.server.store) { roomState(rid).getAsJsonArray(list).map { if (it.isJsonNull) null else it.asString } }

/** Taps what shows text under this view, as a user does: the nearest view that handles clicks. */
fun View.tapText(text: String) {
    var view: View? = find(this, text) ?: error("no \"$text\" shown")
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view!!.performClick()
}

private fun find(view: View, text: String): View? = when {
    view.visibility != View.VISIBLE -> null
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
    else -> null
}
