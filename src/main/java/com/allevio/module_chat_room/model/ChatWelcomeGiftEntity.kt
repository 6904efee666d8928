/*
 * Holds one gift event's sender name, receiver name, icon and count, all as nullable strings
 * filled by reflection.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:进入直播间的实体排行榜
 */
class ChatWelcomeGiftEntity : KaiBaseEntity() {

    val fromUserName: String ?= null

    val toUserName: String ?= null

    val giftIcon: String ?= null

    val giftNum: String ?= null
}
