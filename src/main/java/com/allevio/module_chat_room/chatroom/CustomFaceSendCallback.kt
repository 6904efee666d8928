/*
 * Handles the outcome of sending a custom-face message. Failure is only logged; on success the
 * sent message is paired with its sender's cached user entry, shown through displayVipCustomFace,
 * added to the activity's item list and the adapter refreshed.
 */
package com.allevio.module_chat_room.chatroom

import com.dratavia.basiclib.utils.LogUtil
import com.allevio.module_chat_room.model.ChatCustomFaceEntity
import com.allevio.module_common_business.model.UserEntity
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack

class CustomFaceSendCallback(private val activity: BaseChatActivity) :
    TIMValueCallBack<TIMMessage> {
    override fun onError(code: Int, desc: String?) {
        LogUtil.e(activity.LOG_TAG, "send message fail")
    }

    override fun onSuccess(t: TIMMessage?) {
        LogUtil.e(activity.LOG_TAG, "send message success")
        // A null message ends the callback before any list change.
        t ?: return
        val userCode = t.sender
        val userInfo = ChatCustomFaceEntity()
        // The message's sender code is the key into mUserLevelMap.
        userInfo.userInfo = activity.mUserLevelMap[userCode] as UserEntity
        userInfo.message = t
        activity.displayVipCustomFace(userInfo)
        // The item goes into mItems before updateAdapter so that the refresh includes it.
        activity.mItems.add(userInfo)
        activity.updateAdapter()
    }
}
