/*
 * Holds read-only income and order-count strings plus a writable, nullable list of
 * GameAbilityEntity records.
 */
package com.allevio.module_common_business.model

class GameAbilityTotalEntity : KaiBaseEntity() {

    /**
     * 订单提成金额
     */
    var income: String? = null
        private set
    /**
     * 订单单量
     */
    var orderNum: String? = null
        private set

    /**
     * 游戏能力列表
     */
    var records: List<GameAbilityEntity>? = null
}
