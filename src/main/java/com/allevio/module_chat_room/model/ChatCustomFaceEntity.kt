/*
 * Has the same shape as the comment entity: a sender profile plus its TIMMessage, both null until
 * a caller assigns them.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.model.UserEntity
import com.tencent.imsdk.TIMMessage

/**
 * describe:自定义的数据实体
 */
class ChatCustomFaceEntity : KaiBaseEntity() {
    var userInfo: UserEntity ?= null
    var message: TIMMessage ?= null
}
