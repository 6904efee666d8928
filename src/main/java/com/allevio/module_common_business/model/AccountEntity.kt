/*
 * Holds account incomes and balances as nullable strings and a coupon count defaulting to zero,
 * all read-only from outside the class.
 */
package com.allevio.module_common_business.model

class AccountEntity : KaiBaseEntity() {
    var pointCouponIncome: String? = null
        private set
    var masonryIncome: String? = null
        private set
    var couponCount: Int = 0
        private set
    var pointCouponBalance: String? = null
        private set
    var masonryBalance: String? = null
        private set
}
