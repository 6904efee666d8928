/*
 * Flat snapshot of one order: identifiers, player and user profile details, game and service
 * descriptions, counts, prices, status codes and a remark. Prices, counts, status and countdown
 * are integers defaulting to 0, so an unset value looks the same as a real zero.
 */
package com.allevio.module_common_business.model

class SingleOrderEntity : KaiBaseEntity() {

    var orderNo: String? = null
        private set
    var playerId: Int = 0
        private set
    var playerHeaderPic: String? = null
        private set
    var playerName: String? = null
        private set
    var userHeaderPic: String? = null
        private set
    var userId: Int = 0
        private set
    var userCode: String? = null
        private set
    var userName: String? = null
        private set
    var abilityName: String? = null
        private set
    var createTime: String? = null
        private set
    var serviceName: String? = null
        private set
    var serviceTime: String? = null
        private set
    /**
     * This is separate from OrderDetailEntity.countdownTime, and no shown code keeps the two in
     * step.
     */
    var countdownTime: Int = 0
        private set
    var orderTotalPrice: Int = 0
        private set
    var score: Int = 0
        private set
    var orderCount: Int = 0
        private set
    var totalPrice: Int = 0
        private set
    var playerIncomePrice: Int = 0
        private set
    var orderStatus: Int = 0
        private set
    var evaluate: String? = null
        private set
    var type: String? = null
        private set
    var gameName: String? = null
        private set
    var couponDesc: String? = null
        private set
    var gameLevel: String? = null
        private set
    var remark: String? = null
        private set
    /**
     * complainStatus is the only field with a public setter, so holders can change it on an
     * existing instance, while every other field can be assigned only inside the class.
     */
    var complainStatus: Int = 0

}
