/*
 * Wraps a nullable, mutable list of ChatListItemEntity rooms; callers must handle null.
 */
package com.allevio.module_main_home.entity

import com.allevio.module_common_business.model.KaiBaseEntity

class RoomTotalEntity : KaiBaseEntity() {
    var roomList: MutableList<ChatListItemEntity>? = null
}
