/*
 * Lists gift categories, each a name, a value and an index, alongside gift records whose
 * SingleGiftEntity type must sit in this package because it is not imported.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:所有的礼物的实体
 */
class EntireGiftEntity : KaiBaseEntity() {

    val giftType: List<GiftTypeEntity> ?= null

    val records: List<SingleGiftEntity> ?= null

    class GiftTypeEntity : KaiBaseEntity() {
        val name: String ?= null
        val value: String ?= null
        val index: Int = 0
    }
}
