/*
 * Models a bill as a nullable list of entries. Each entry has type, process type and memo strings,
 * plus a Float amount and a Long time that both default to zero.
 */
package com.allevio.module_common_business.model

/**
 * 账单详情数据
 */
class BillEntity : KaiBaseEntity() {

    /**
     * 记录数据列表
     */
    var records: List<SingleBillEntity>? = null
        private set

    /**
     * 账单数据Entity
     */
    class SingleBillEntity : KaiBaseEntity() {
        var processType: String? = null
            private set
        var cashMemo: String? = null
            private set
        var cashAmount = 0f
            private set
        var cashTime: Long = 0
            private set
        var type: String? = null
            private set
    }
}
