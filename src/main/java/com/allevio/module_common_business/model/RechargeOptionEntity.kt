/*
 * One recharge choice: two integer amounts and a nullable rechargeType string.
 */
package com.allevio.module_common_business.model

class RechargeOptionEntity : KaiBaseEntity() {
    var rechargeNum: Int = 0
    var recharPayNum: Int = 0
    var rechargeType: String? = null
}
