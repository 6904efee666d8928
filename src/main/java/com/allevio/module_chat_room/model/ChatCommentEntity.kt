/*
 * Pairs a comment sender's UserEntity with its Tencent IM TIMMessage; both start null and are set
 * by callers.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.model.UserEntity
import com.tencent.imsdk.TIMMessage

/**
 * describe:评论数据的实体
 */
class ChatCommentEntity : KaiBaseEntity() {
    var userInfo: UserEntity ?= null
    var message: TIMMessage ?= null
}
