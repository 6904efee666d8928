/*
 * Lists recharge channels, each with a name and a code. Every field has a private setter, so only
 * the class itself or reflection can assign them.
 */
package com.allevio.module_common_business.model

class RechargeTotalEntity : KaiBaseEntity() {

    var channels: List<SingleRechargeEntity>? = null
        private set

    class SingleRechargeEntity : KaiBaseEntity() {

        var channelName: String? = null
            private set
        var channelCode: String? = null
            private set

    }


}
