/*
 * Groups search results into three lists of games, chat rooms and players, each element being a
 * nested KaiBaseEntity subclass. Each list can be null independently of the others, so check each
 * one separately before use.
 */
package com.allevio.module_main_home.entity

import com.allevio.module_common_business.model.KaiBaseEntity

class SearResultEntity : KaiBaseEntity() {
    var gameInfoRecord: MutableList<GameInfoRecord>? = null
    var chatRoomRecord: MutableList<ChatRoomRecord>? = null
    var playerRecord: MutableList<PlayerRecord>? = null

    class GameInfoRecord : KaiBaseEntity() {
        /**
         * Unlike the other fields, gameId is a val, so Kotlin code cannot change it from 0.
         */
        val gameId: Int = 0
        var gameCode: String? = null
        var gameName: String? = null
        var gameIcon: String? = null
    }

    class ChatRoomRecord : KaiBaseEntity() {
        var roomId: Int = 0
        var roomType: Int = 0
        var roomName: String? = null
        var roomCoverImg: String? = null
    }

    class PlayerRecord : KaiBaseEntity() {
        /**
         * Every player field, including age and fan count, is a nullable String.
         */
        var playerId: String? = null
        var playerCode: String? = null
        var playerName: String? = null
        var playerHeaderPic: String? = null
        var playerGender: String? = null
        var playerAge: String? = null
        var playerFanCount: String? = null
        var playerLastOnline: String? = null
    }

}
