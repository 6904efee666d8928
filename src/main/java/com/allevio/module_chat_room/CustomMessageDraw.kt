/*
 * Draws a custom chat message as a gift bubble. It reads the first element's bytes as UTF-8 text,
 * splits it on commas, loads the image from the first part and shows the count from the second,
 * then hands the inflated view to the chat parent.
 */
package com.allevio.module_chat_room

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.dratavia.commonlib.BaseApplication
import com.allevio.module_common_business.Extended.loadNetUrl
import com.tencent.imsdk.TIMCustomElem
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

class CustomMessageDraw : IOnCustomMessageDrawListener {

    override fun onDraw(parent: ICustomMessageViewGroup, info: MessageInfo) {
        // Expects the message's first element to be a custom element; the cast throws for any
        // other element type.
        val elem = info.getTIMMessage().getElement(0) as TIMCustomElem
        val view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.chat_item_custom_gift, null, false)
        val imgGift = view.findViewById<ImageView>(R.id.img_gift)
        val imgGiftCount = view.findViewById<TextView>(R.id.txt_gift_count)
        val data = elem.getData()
        //将data变成String
        val data1 = String(data, Charsets.UTF_8)
        //切换成list
        val dataArray = data1.split(",")
        // Only a payload with exactly one comma fills the view: "a.png,3" shows a.png and "X3",
        // while any other payload leaves the layout's defaults.
        if (dataArray.size == 2) {
            imgGift.loadNetUrl(BaseApplication.getInstance(), dataArray.get(0))
            imgGiftCount.text = "X" + dataArray.get(1)
        }
        parent.addMessageContentView(view)
    }
}
