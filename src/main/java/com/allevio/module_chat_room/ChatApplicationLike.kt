/*
 * Ties the chat component into the platform lifecycle: onCreate logs a message and initializes
 * Fresco with the given context, while onStop only logs.
 */
package com.allevio.module_chat_room

import android.content.Context

import com.facebook.drawee.backends.pipeline.Fresco
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.platform.router.IApplicationLike

class ChatApplicationLike : IApplicationLike {

    override fun onCreate(context: Context) {
        LogUtil.d("Chat", "Chat component load success")
        Fresco.initialize(context)
    }

    override fun onStop(context: Context?) {
        LogUtil.d("Chat", "Chat component on stop")
    }
}
