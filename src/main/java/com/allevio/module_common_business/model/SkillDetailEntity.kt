package com.allevio.module_common_business.model

/**
 * Every field starts as null or zero, so readers must handle absent values; only the uid,
 * follow, block, price, score and order count fields are writable.
 */
class SkillDetailEntity : KaiBaseEntity() {
    val abilityAuthPic: String? = null
    val abilityIntro: String? = null
    val abilityLevel: String? = null
    val abilityName: String? = null
    val abilityPriceType: String? = null
    val abilityRadio: String? = null
    val evaluateList: List<EvaluateEntity>? = null
    val playerLevelName: String? = null
    val tagList: List<String>? = null
    var uid = 0
    val userAge: String? = null
    val userCode: String? = null
    val userGender: String? = null
    val userHeaderPic: String? = null
    val userLevel: String? = null
    val userLevelIcon: String? = null
    val userName: String? = null
    // 是否已被加入黑名单
    var isBlocked = 0
    // 是否已关注
    var isFollowed = 0
    var abilityPrice = 0
    var abilityScore = 0.0
    var orderCount: String? = null
}
