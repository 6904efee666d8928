/*
 * Wraps a single nullable string result in a mutable data field.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:表情更新或者绑定表情时候调用的实体
 */
class ChatUpdateEntity : KaiBaseEntity() {

    var data: String ?= null
}
