/*
 * Touch listener that consumes every touch event, because it always returns true.
 */
package com.allevio.module_chat_room.chatroom

import android.view.MotionEvent
import android.view.View

internal object ShowKeyboardTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
