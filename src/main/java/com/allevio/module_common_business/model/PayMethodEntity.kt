package com.allevio.module_common_business.model

class PayMethodEntity : KaiBaseEntity() {
    /**
     * Defaults to 1 when the field is never filled; methodText has no default.
     */
    var payType: Int = 1
    var methodText: String? = null
}
