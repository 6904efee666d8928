/*
 * Models a coupon list as nullable records. Each coupon holds its id, name, price, tag, title and
 * used flag as read-only nullable strings.
 */
package com.allevio.module_common_business.model

/**
 * 优惠券数据
 */
class CouponEntity : KaiBaseEntity() {
    /**
     * 优惠券列表
     */
    var records: List<SingleCouponEntity>? = null
        private set

    /**
     * 优惠券Entity
     */
    class SingleCouponEntity : KaiBaseEntity() {
        var couponId: String? = null
            private set
        var couponName: String? = null
            private set
        var couponPrice: String? = null
            private set
        var couponTag: String? = null
            private set
        var couponTitle: String? = null
            private set
        /**
         * Stored as a string rather than a Boolean, so callers must compare its text.
         */
        var usedFlg: String? = null
            private set
    }
}
