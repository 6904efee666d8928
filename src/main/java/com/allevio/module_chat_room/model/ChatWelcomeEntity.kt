/*
 * Makes a user entry usable wherever a GiftIdentify is expected, and copyable through clone.
 * Identity fields are vals that are filled reflectively. The gift count, the latest refresh time
 * and the effect time are the mutable state the interface setters write. Instances sort by the
 * latest refresh time alone.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity
import com.zhangyf.gift.bean.GiftIdentify

/**
 * describe:顶部显示数据的实体，公告等
 */
class ChatWelcomeEntity : KaiBaseEntity(), GiftIdentify, Cloneable {

    val id: Int = 0
    val userHeaderPic: String ?= null
    val userName: String ?= null
    val userLevel: String ?= null
    val userCode: String ?= null
    val userLevelIcon: String ?= null

    /**
     * Written by setTheLatestRefreshTime and the only key compareTo reads, so sorting a collection
     * of these puts smaller values first.
     */
    var latestRefreshTime: Long = 0
    private val currentIndex: Int = 0
    // 礼物的发送次数
    private var giftCount: Int = 0
    // 礼物的停留时间
    var effectTime: Long = 0
    var isManager: Int = 0

    override fun getTheUserId(): Int {
        return 1
    }

    override fun setTheUserId(uid: Int) {

    }

    override fun getTheGiftId(): Int {
        return id
    }

    override fun setTheGiftId(gid: Int) {

    }

    override fun getTheGiftCount(): Int {
        return giftCount
    }

    /**
     * giftCount is private, so this setter and getTheGiftCount are the only ways to reach it.
     */
    override fun setTheGiftCount(count: Int) {
        this.giftCount = count
    }

    override fun getTheSendGiftSize(): Int {
        return 1
    }

    override fun setTheSendGiftSize(size: Int) {

    }

    override fun getTheCurrentIndex(): Int {
        return currentIndex
    }

    override fun setTheCurrentIndex(index: Int) {

    }

    override fun getTheGiftStay(): Long {
        return 5000L
    }

    override fun setTheGiftStay(stay: Long) {
        effectTime = stay
    }

    override fun setTheLatestRefreshTime(time: Long) {
        latestRefreshTime = time
    }

    override fun getTheLatestRefreshTime(): Long {
        return latestRefreshTime
    }

    /**
     * Orders by refresh time, so 1000 against 1300 gives a negative value.
     */
    override fun compareTo(other: GiftIdentify): Int {
        // theLatestRefreshTime is Kotlin property syntax for getTheLatestRefreshTime on both
        // sides, so the other object is read through its own getter; equal times give 0.
        return theLatestRefreshTime.compareTo(other.theLatestRefreshTime)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone copies every field shallowly into a new instance; implementing Cloneable is
        // what stops it from throwing, and the public modifier widens the protected Java method.
        return super.clone()
    }
}
