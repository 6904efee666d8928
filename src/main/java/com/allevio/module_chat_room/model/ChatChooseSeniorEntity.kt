/*
 * Describes a dialog for choosing a provider: one service time and name for the whole list, plus
 * per-person rows with price, score, order count and total, all stored as nullable strings.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:选择技师弹窗的实体
 */
class ChatChooseSeniorEntity : KaiBaseEntity() {

    /**
     * Every field here is a val initialised to null, so Kotlin code cannot assign it, and a value
     * can only arrive through reflective filling.
     */
    val serviceTime: String ?= null
    val serviceName: String ?= null

    val data: List<ChatSingleChooseSeniorEntity> ?= null

    class ChatSingleChooseSeniorEntity : KaiBaseEntity() {
        val uid: String ?= null
        val image: String ?= null
        val name: String ?= null
        val score: String ?= null
        val voice: String ?= null
        val price: String ?= null
        val priceType: String ?= null
        val orderCount: String ?= null
        val totalPrice: String ?= null
    }
}
