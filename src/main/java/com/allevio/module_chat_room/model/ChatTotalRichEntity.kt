/*
 * Holds a ranking result: an income string and a nullable list of UserEntity records, both filled
 * only by reflection.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.model.UserEntity

/**
 * describe: 土豪金，总积分排行榜实体
 */
class ChatTotalRichEntity : KaiBaseEntity() {

    val income: String ?= null

    val records: List<UserEntity> ?= null
}
