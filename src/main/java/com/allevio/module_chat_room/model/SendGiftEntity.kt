/*
 * Implements GiftIdentify by mapping its accessors onto the fields. The gift id maps to itemId and
 * the send size to giftNum. User id, combo count, index, stay time and refresh time map to private
 * fields. Instances order by latest refresh time and can be copied with clone.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity
import com.zhangyf.gift.bean.GiftIdentify

/**
 * describe:赠送礼物的实体，礼物队列、公屏和连击动画共用
 */
class SendGiftEntity : KaiBaseEntity(), GiftIdentify, Cloneable {

    /**
     * Read and written as the gift id by getTheGiftId and setTheGiftId.
     */
    var itemId: Int = 0
    var giftName: String? = null
    val giftPic: String? = null
    // 一次赠送的数量
    var giftNum: Int = 0
    // 大礼物特效地址与播放秒数
    val giftSpecialEffects: String? = null
    val effectTime: Long = 0
    var senderName: String? = null
    val nickName: String? = null
    val levelIcon: String? = null
    var receiverName: String? = null
    val receiverUserCode: String? = null
    val orderNo: String? = null

    /**
     * Reachable only through getTheUserId and setTheUserId.
     */
    private var userId: Int = 0
    // 连击累计的数量
    private var giftCount: Int = 0
    private var currentIndex: Int = 0
    // 礼物条停留毫秒数
    private var giftStay: Long = 3000L
    private var latestRefreshTime: Long = 0

    override fun getTheGiftId(): Int = itemId

    override fun setTheGiftId(gid: Int) {
        itemId = gid
    }

    override fun getTheUserId(): Int = userId

    override fun setTheUserId(uid: Int) {
        userId = uid
    }

    override fun getTheGiftCount(): Int = giftCount

    override fun setTheGiftCount(count: Int) {
        giftCount = count
    }

    /**
     * The send size is the number sent at once, so each combo adds giftNum to the count.
     */
    override fun getTheSendGiftSize(): Int = giftNum

    override fun setTheSendGiftSize(size: Int) {
        giftNum = size
    }

    override fun getTheCurrentIndex(): Int = currentIndex

    override fun setTheCurrentIndex(index: Int) {
        currentIndex = index
    }

    override fun getTheGiftStay(): Long = giftStay

    override fun setTheGiftStay(stay: Long) {
        giftStay = stay
    }

    override fun getTheLatestRefreshTime(): Long = latestRefreshTime

    override fun setTheLatestRefreshTime(time: Long) {
        latestRefreshTime = time
    }

    /**
     * Ascending by refresh time: a gift refreshed at 1000 sorts before one at 2000, and equal
     * times compare as 0.
     */
    override fun compareTo(other: GiftIdentify): Int {
        return theLatestRefreshTime.compareTo(other.theLatestRefreshTime)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone copies the fields one by one, so the copy shares the same string
        // references.
        return super.clone()
    }
}
