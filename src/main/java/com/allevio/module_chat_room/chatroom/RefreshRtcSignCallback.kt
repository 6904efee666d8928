/*
 * Function-type callback that stores a refreshed channel key on the activity, then initializes the
 * Agora engine and joins the channel.
 */
package com.allevio.module_chat_room.chatroom

import com.allevio.module_common_business.model.RefreshTokenEntity

internal class RefreshRtcSignCallback(private val activity: BaseChatActivity): (RefreshTokenEntity) -> Unit {
    override fun invoke(response: RefreshTokenEntity) {
        activity.mChannelKey = response.channelKey
        activity.initAgoraEngineAndJoinChannel()
    }
}
