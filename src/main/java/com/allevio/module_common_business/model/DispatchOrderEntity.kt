/*
 * Models a list of dispatch orders, each with game, user, room and pricing details. Times are
 * Longs, while count, countdown and total price are strings. Only the apply flag and the order
 * status can be changed from outside.
 */
package com.allevio.module_common_business.model

class DispatchOrderEntity : KaiBaseEntity() {

    var data: List<SingleDispatchOrderEntity>? = null
        private set

    class SingleDispatchOrderEntity : KaiBaseEntity() {
        var createTime: Long = 0
            private set
        var data: String? = null
            private set
        var gameIcon: String? = null
            private set
        var gameName: String? = null
            private set
        var isApply: Int = 0
        var orderCount: String? = null
            private set
        var orderCountdown: String? = null
            private set
        var orderNo: String? = null
            private set
        var orderStatus: Int = 0
        var orderTotalPrice: String? = null
            private set
        var remark: String? = null
            private set
        /**
         * Numeric room id defaulting to zero, unlike the string order number.
         */
        var roomId: Int = 0
            private set
        var serviceTime: Long = 0
            private set
        var userName: String? = null
            private set
    }
}
