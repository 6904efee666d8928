/*
 * Renders a gift-sent row: onBindViewHolder copies the entity's level icon, sender name, receiver
 * name, gift name and gift count into the views of the send-gift layout, with no null checks or
 * branching.
 */
package com.allevio.module_chat_room.viewbinder

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.model.SendGiftEntity
import com.allevio.module_common_business.Extended.loadNetUrl

class ChatListSendGiftItemViewBinder(activity: Activity) : BaseItemViewBinder<SendGiftEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.chat_item_send_gift, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: SendGiftEntity) {
        val imgLevelIcon = getViewById(holder, R.id.img_level_icon) as ImageView
        val txtSender = getViewById(holder, R.id.txt_sender) as TextView
        val txtReceiver = getViewById(holder, R.id.txt_receiver) as TextView
        val txtGiftName = getViewById(holder, R.id.txt_gift_name) as TextView
        val txtGiftCount = getViewById(holder, R.id.txt_gift_count) as TextView

        imgLevelIcon.loadNetUrl(mActivity, item.levelIcon)
        txtSender.text = item.senderName
        txtReceiver.text = item.receiverName
        txtGiftName.text = item.giftName
        // Each text view is written on every bind, so a recycled row keeps none of its earlier
        // text. The count gets a "* " prefix, so a giftNum of 3 shows as "* 3".
        txtGiftCount.text = "* " + item.giftNum.toString()
    }
}
