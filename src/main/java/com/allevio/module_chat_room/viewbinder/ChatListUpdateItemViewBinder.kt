/*
 * Turns a ChatUpdateEntity into a list row by inflating the announcement layout and filling only
 * its title text.
 */
package com.allevio.module_chat_room.viewbinder

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.model.ChatUpdateEntity

/**
 * Binds an update tip row. It uses the announcement row layout and shows the tip text.
 */
class ChatListUpdateItemViewBinder(activity: Activity) : BaseItemViewBinder<ChatUpdateEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        // Inflated with attachToRoot false so the RecyclerView attaches the row itself.
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.chat_item_announce, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: ChatUpdateEntity) {
        val txtTitle = getViewById(holder, R.id.txt_title) as TextView
        // Only txt_title is set; any other view in chat_item_announce keeps its layout defaults,
        // and null data shows as empty text.
        txtTitle.text = item.data
    }
}
