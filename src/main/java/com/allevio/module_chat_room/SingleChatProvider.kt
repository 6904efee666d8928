/*
 * Keeps only one-to-one chats: each new data source empties the provider, then adds back only the
 * conversations not flagged as groups, and a null source leaves it empty.
 */
package com.allevio.module_chat_room

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationProvider
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo

class SingleChatProvider : ConversationProvider() {

    override fun setDataSource(dataSource: MutableList<ConversationInfo>?) {
        clear()

        val dataList = ArrayList<ConversationInfo>()
        // C2C为单聊，Group为群聊
        // 如果是单聊的话就将群聊过滤掉
        if (dataSource != null) {
            dataSource.forEach {
                if (!it.isGroup) {
                    dataList.add(it)
                }
            }

            addConversations(dataList)
        }
    }
}
