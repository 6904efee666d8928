/*
 * Holds a kick response's user code and time, both as nullable strings.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:踢人的时候返回的数据的实体
 */
class KickOutEntity : KaiBaseEntity() {

    val userCode: String ?= null
    val time: String ?= null
}
