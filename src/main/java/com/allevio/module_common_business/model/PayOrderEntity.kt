/*
 * Describes a recharge order: its type, channel, order number and a nested parameter object
 * holding the pay URL. Every field has a private setter.
 */
package com.allevio.module_common_business.model

class PayOrderEntity : KaiBaseEntity() {
    var rechargeType: String? = null
        private set
    var rechargeChannel: String? = null
        private set
    var rechargeParm: PayRechargeParam? = null
        private set
    var orderNo: String? = null
        private set

    class PayRechargeParam : KaiBaseEntity() {
        var payUrl: String? = null
            private set

    }
}
