/*
 * Runnable that hides the given view by setting it to GONE.
 */
package com.allevio.module_chat_room.chatroom

import android.view.View

/**
 * 隐藏VIP入场视图的 Runnable
 */
internal class VipEnterHideRunnable(private val view: View) : Runnable {
    override fun run() {
        view.visibility = View.GONE
    }
}
