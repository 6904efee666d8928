/*
 * Renders a system announcement row in the chat list: onCreateViewHolder inflates the announcement
 * layout once per holder, and onBindViewHolder writes only the entity's title into the title view.
 */
package com.allevio.module_chat_room.viewbinder

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.model.ChatSysAnnounceEntity

class ChatListAnnounceItemViewBinder(activity: Activity) : BaseItemViewBinder<ChatSysAnnounceEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.chat_item_announce, parent, false))
    }
    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: ChatSysAnnounceEntity) {
        val  txtTitle = getViewById(holder,R.id.txt_title) as TextView
        // The title is set on every bind, so a recycled row never keeps an earlier announcement's
        // text.
        txtTitle.text = item.title
    }
}
