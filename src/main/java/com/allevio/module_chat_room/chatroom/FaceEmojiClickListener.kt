/*
 * Drives the chat input from the face panel. Emoji taps edit the comment box at the cursor, while
 * custom faces are sent straight through the activity's conversation unless the user is muted.
 * Either way the input panel is then reset.
 */
package com.allevio.module_chat_room.chatroom

import com.dratavia.basiclib.toast.ToastManager
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.tuikit.KaiFaceFragment
import com.tencent.qcloud.tim.uikit.component.face.Emoji
import com.tencent.qcloud.tim.uikit.component.face.FaceManager
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil

class FaceEmojiClickListener(private val activity: BaseChatActivity) : KaiFaceFragment.OnEmojiClickListener {
    override fun onEmojiDelete() {
        // With no edit box the cursor counts as 0, so nothing is deleted.
        val index: Int = activity.editComment?.selectionStart ?: 0
        val editable = activity.editComment?.text
        var isFaceByteDelete = false
        if (index > 0 && editable != null) {
            // 光标前为 [xxx] 表情时整体删除
            if (editable[index - 1] == ']') {
                // For example, in "hi[smile]" with the cursor at 9, the scan finds '[' at 2. If
                // "[smile]" is a known face code, the range 2..9 is removed, leaving "hi".
                for (i in index - 2 downTo 0) {
                    if (editable[i] == '[') {
                        val faceChar = editable.subSequence(i, index).toString()
                        if (FaceManager.isFaceChar(faceChar)) {
                            editable.delete(i, index)
                            isFaceByteDelete = true
                        }
                        // Only the nearest '[' is checked, whether or not it forms a face code.
                        break
                    }
                }
            }
            // Otherwise, or if the text before the cursor doesn't end in ']', one character is
            // removed.
            if (!isFaceByteDelete) {
                editable.delete(index - 1, index)
            }
        }
    }

    override fun onEmojiClick(emoji: Emoji) {
        val index: Int = activity.editComment?.selectionStart ?: 0
        val editable = activity.editComment?.text
        // The emoji's filter code is inserted at the cursor, then the whole updated text is passed
        // to FaceManager.handlerEmojiText.
        editable?.insert(index, emoji.filter)
        FaceManager.handlerEmojiText(activity.editComment, editable.toString(), true)
    }

    override fun onCustomFaceClick(groupIndex: Int, emoji: Emoji) {
        // The message is built before the mute check, so a muted user's message is discarded
        // unsent.
        val msg = MessageInfoUtil.buildCustomFaceMessage(groupIndex, emoji.filter)
        // 聊天禁言
        if (activity.isForbidden()) {
            ToastManager.getInstance(activity).showToast("您已被禁言")
            activity.setCurrentState(activity.STATE_NONE_INPUT)
            activity.hideInputLayout()
            activity.hideKeyboard()
            activity.imgEmojiSend?.setImageResource(R.drawable.icon_face_img)
            return
        }
        // 发送消息
        activity.mConversation?.sendMessage(msg.timMessage, CustomFaceSendCallback(activity))
        activity.setCurrentState(activity.STATE_NONE_INPUT)
        activity.hideInputLayout()
        activity.hideKeyboard()
        activity.imgEmojiSend?.setImageResource(R.drawable.icon_face_img)
    }
}
