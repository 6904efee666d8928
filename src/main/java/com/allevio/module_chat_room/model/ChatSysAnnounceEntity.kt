/*
 * Holds a system announcement title, which is mutable and null until set.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:系统公告的数据实体
 */
class ChatSysAnnounceEntity : KaiBaseEntity() {

    var title: String ?= null
}
