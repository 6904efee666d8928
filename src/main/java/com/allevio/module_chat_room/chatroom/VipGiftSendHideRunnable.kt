/*
 * Runnable that sets the given view to GONE, removing it from layout.
 */
package com.allevio.module_chat_room.chatroom

import android.view.View

/**
 * 隐藏VIP礼物送出视图的 Runnable
 */
internal class VipGiftSendHideRunnable(private val view: View) : Runnable {
    override fun run() {
        view.visibility = View.GONE
    }
}
