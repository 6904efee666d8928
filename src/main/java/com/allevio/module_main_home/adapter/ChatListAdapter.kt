/*
 * Binds chat-room list rows, showing each room's title, host and cover image. Tapping a row hides
 * the floating action view through FloatActionController and then opens that room by id and
 * chatroom type through AppUtil.
 */
package com.allevio.module_main_home.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.widget.floatView.FloatActionController
import com.allevio.module_main_home.R
import com.allevio.module_main_home.entity.ChatListItemEntity

class ChatListAdapter constructor(context: Context, list: MutableList<ChatListItemEntity>,
                                  resource: Int) : BaseAdapter<ChatListItemEntity>(context, list, resource) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        holder.itemView.setOnClickListener {
            FloatActionController.getInstance().hide()
            AppUtil.jumpChatRoomActivity(mContext,data.rid,data.chatroomType)
        }
        val imgChatPage = getViewById<ImageView>(holder, R.id.img_chat_page)
        val txtRoomName = getViewById<TextView>(holder, R.id.txt_room_name)
        val txtHost = getViewById<TextView>(holder, R.id.txt_host)
        txtRoomName.text = data.title
        // A TextView only scrolls marquee-ellipsized text while it is selected, so this lets a
        // long title scroll if the layout uses marquee.
        txtRoomName.isSelected = true
        val cover = data.coverImg
        // The same default picture is used as the placeholder while loading and as the fallback if
        // the load fails.
        imgChatPage.loadNetUrl(mContext, cover, RequestOptions().error(R.drawable.icon_kai_default_pic).placeholder(R.drawable.icon_kai_default_pic))
        txtHost.text = data.anchor
    }
}
