/*
 * Carries a gift ranking with two nullable lists, records and data, that share one row type. Each
 * row has a title, an image, a price, a count and gift totals, and the numbers default to 0.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:礼物排行榜的展示
 */
class ChatGiftBoardEntity : KaiBaseEntity() {

    val records: List<SingleGiftBoardEntity> ?= null
    val data: List<SingleGiftBoardEntity> ?= null

    class SingleGiftBoardEntity : KaiBaseEntity() {
        val title: String ?= null
        val image: String ?= null
        val price: Int = 0
        val count: Int = 0
        val giftTitle: String ?= null
        val giftImage: String ?= null
        val giftTotalCount: Int = 0
        val giftTotalPrice: Int = 0
    }
}
