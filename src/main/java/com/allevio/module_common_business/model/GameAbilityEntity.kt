/*
 * Describes one game ability with price, status codes, level, area, media links, discount and a
 * nested list of price options. Through IPickerViewData, a picker shows each ability by its title
 * and each price option by its value. Some fields are writable from outside, the rest read-only.
 */
package com.allevio.module_common_business.model

import com.contrarywind.interfaces.IPickerViewData

class GameAbilityEntity : KaiBaseEntity(), IPickerViewData {

    var abilityPrice: String? = null

    var abilityPriceType: String? = null

    var isDefault: Int = 0
        private set

    var playerAbilityId: Int = 0
        private set

    var title: String? = null

    var icon: String? = null

    var introduce: String? = null
        private set

    var orderCount: Int = 0

    var score: Float = 0f
        private set

    var gameId: Int = 0
        private set

    var serviceStatus: Int = 0

    /**
     * 接单状态
     */
    var abilityStatus: Int = 0

    var gameLevel: String? = null

    var gameArea: String? = null
        private set

    var authPic: String? = null

    var voice: String? = null
        private set

    /**
     * 优惠券
     */
    var discountId: String? = null
        private set
    var discountName: String? = null
        private set
    var discount: String? = null
        private set

    /**
     * 价格列表
     */
    var priceList: List<GameNewAbilityEntity>? = null
        private set

    /**
     * Returns the title directly, so an ability with no title yields null text.
     */
    override fun getPickerViewText(): String? {
        return this.title
    }

    /**
     * Declared inner, so each price option can only be created through an enclosing
     * GameAbilityEntity and keeps a reference to it.
     */
    inner class GameNewAbilityEntity : KaiBaseEntity(), IPickerViewData {

        var priceId: String? = null
            private set
        var priceTips: String? = null
            private set
        var priceValue: Float = 0f
            private set
        var priceStatus: Int = 0

        /**
         * Appends a fixed suffix to the Float's default text, so 12f becomes "12.0" followed by
         * the suffix.
         */
        override fun getPickerViewText(): String {
            return this.priceValue.toString() + "豆子"
        }
    }
}
