/*
 * Registers a ChatService implementation with ARouter at "/chat/service/person". It builds fresh
 * chat fragments on each call: dynamic and gift-board fragments for a given user, and a message
 * list with no arguments.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.support.v4.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.allevio.module_component_service.ChatService

@Route(path = "/chat/service/person")
class ChatServiceImpl: ChatService{
    override fun getDynamicFragment(uid: Int): Fragment {
        return ChatDynamicFragment.newInstance(uid)
    }

    override fun init(context: Context?) {

    }

    override fun getMessageFragment(): Fragment {
        return ChatListFragment()
    }

    override fun getGiftBoardFragment(uid: String): Fragment {
        return ChatGiftFragment.newInstance(uid)
    }


}
