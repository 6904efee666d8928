/*
 * Adds a setter that installs a custom-message drawer and then redraws the list.
 */
package com.allevio.module_chat_room.tuikit.message

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener

/**
 * 单聊消息列表：ChatLayout 通过 META-INF/services 取用本类；自定义消息（礼物）交给 setOnCustomDrawwListener 设置的绘制器。
 */
class MessageListAdapter : com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter() {
    fun setOnCustomDrawwListener(listener: IOnCustomMessageDrawListener) {
        setOnCustomMessageDrawListener(listener)
        // Redraw so that rows already bound pick up the new drawer.
        notifyDataSetChanged()
    }
}
