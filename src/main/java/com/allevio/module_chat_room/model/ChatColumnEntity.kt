/*
 * Models a seat fleet. It holds an id, a room id, a title and a seat count, plus a replaceable
 * member list and a captain. Each member is a person entry with a fleet id, a seat limit, a
 * position and a UserEntity. FleetMemberEntity is a flatter member shape that holds user fields
 * directly.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.model.UserEntity

/**
 * describe:上麦的实体数据类
 */
class ChatColumnEntity : KaiBaseEntity() {

    var id: Int = 0
    val chatroomId: Int = 0
    val fleetTitle: String ?= null
    val fleetSeats: Int = 0
    /**
     * These are vars, unlike the vals around them, so callers can replace the member list and the
     * captain after parsing.
     */
    var list: List<ChatFleetPersonEntity> ?= null
    var captain: ChatFleetPersonEntity ?= null

    class ChatFleetPersonEntity : KaiBaseEntity() {
        var fleetId: Int = 0
        /**
         * Starts at 5 on each new instance; its type is inferred as Int, and it can be overwritten
         * because it is a var.
         */
        var limitSeats = 5
        var position: Int = 0
        val member: UserEntity ?= null
    }


    class FleetMemberEntity : KaiBaseEntity() {
        val userName: String ?= null
        val userHeaderPic: String ?= null
        val id: Int = 0
        val userCode: String ?= null
        val userGender: String ?= null
        val userLevel: String ?= null
    }
}
