/*
 * Holds VIP centre data: the user's name and picture, start, end and current progress values for
 * both the user level and the VIP level, and two privilege lists that reuse the fragment's entry
 * type.
 */
package com.allevio.module_common_business.model

import com.allevio.module_common_business.activity.SingleVipFragment

class VipCenterEntity : KaiBaseEntity() {
    val userHeaderPic: String? = null
    val userName: String? = null
    val nextLevelName: String? = null
    val vipLevelStart = 0.toFloat()
    val nextVipLevelName: String? = null
    val vipLevelEnd = 0.toFloat()
    val vipLevelCurrent = 0.toFloat()
    val userLevelEnd = 0.toFloat()
    val userLevelStart = 0.toFloat()

    val userLevelCurrent = 0.toFloat()

    var userPrivilegeList: List<SingleVipFragment.SingleVipEntity>? = null

    var vipPrivilegeList: List<SingleVipFragment.SingleVipEntity>? = null

    val isVip = 1
}
