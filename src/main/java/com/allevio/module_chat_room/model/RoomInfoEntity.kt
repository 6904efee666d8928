/*
 * Gathers the data fetched for a room: channel and key, socket host and token, user code and
 * signature, seat and captain, skins, and display fields such as title, cover and notice board.
 * Every field is a val that defaults to null or 0.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:获取到的数据的实体
 */
class RoomInfoEntity : KaiBaseEntity() {

    val channel: String?= null
    val channelKey: String?= null
    val orderTime: Long = 0
    /**
     * Reuses ChatColumnEntity, so each fleet brings its own captain and member list.
     */
    val fleet: List<ChatColumnEntity>? = null

    val seat: String?= null
    val userCode: String?= null
    val userSign: String?= null
    val socketHost: String?= null
    val socketToken: String?= null
    val roomId: Int= 0
    val captainUserCode: String?= null
    // 礼物的皮肤
    val skin: String?= null
    // app的皮肤
    val appSkin: String?= null

    val title: String?= null
    val desc: String?= null
    val coverImg: String?= null
    val heat: String?= null
    val isCollect: Int= 0
    val ruleDesc: String?= null
    val noticeBoard: String?= null
    val online: String?= null
    val chatroomType: Int= 0
}
