/*
 * Runnable that, unless the activity is finishing or destroyed, resets the WebSocket failure
 * counter to zero and shows a dialog whose confirm button calls startWs to reconnect.
 */
package com.allevio.module_chat_room.chatroom

import com.allevio.module_chat_room.R
import com.allevio.module_common_business.widget.KaiHeiDialog

/**
 * WebSocket 重连对话框 Runnable
 *
 * 【重连流程】
 * 1. 重置失败次数为 0
 * 2. 弹窗提示用户重新连接
 * 3. 用户确认后调用 startWs() 发起新的 WebSocket 连接
 */
internal class ReconnectRunnable(
    private val activity: BaseChatActivity
) : Runnable {
    override fun run() {
        // The guard avoids showing a dialog on an activity that is going away.
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.wsFailTimes = 0
            KaiHeiDialog.Builder(activity)
                .setLayoutId(R.layout.common_pwd_tips_dialog)
                .setTitle("聊天室会话已断开，点击重连")
                .setOnEnsureListener("连接", object : KaiHeiDialog.OnEnsureListener {
                    override fun onEnsure() {
                        activity.startWs()
                    }
                })
                .show()
        }
    }
}
