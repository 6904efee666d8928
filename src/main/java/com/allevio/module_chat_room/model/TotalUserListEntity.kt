/*
 * Carries the room's current users as UserEntity records; the list may be null.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.model.UserEntity

/**
 * describe:房间当前在线用户列表
 */
class TotalUserListEntity : KaiBaseEntity() {
    val records: List<UserEntity>? = null
}
