/*
 * Describes one player: uid, name, price and price type, and abilities as game-name and level
 * pairs, plus order count, score, voice and image.
 */
package com.allevio.module_common_business.model

class SinglePlayerEntity : KaiBaseEntity() {

    var uid: Int = 0
    var name: String = ""
    var price: Int = 0
    var priceType: String = ""
    var abilities: List<PlayerAbilityEntity>? = null
    /**
     * online is a val set to an empty string, so it has no setter and Kotlin code cannot assign
     * it.
     */
    val online: String = ""
    var orderCount = ""
    var score: String = ""
    var voice = ""
    var image: String? = null

    class PlayerAbilityEntity : KaiBaseEntity() {

        var gameName: String = ""
        var gameLevel: String = ""

    }


}
