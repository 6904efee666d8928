/*
 * One gift offered in the gift panel, with its id, type, name, picture and price, all read-only
 * here.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:礼物面板中的单个礼物；giftType 与 EntireGiftEntity.GiftTypeEntity.value 对应
 */
class SingleGiftEntity : KaiBaseEntity() {
    val id: Int = 0
    val giftType: String? = null
    val giftName: String? = null
    val giftPic: String? = null
    // 礼物价格
    val giftAmount: Int = 0
}
