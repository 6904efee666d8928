/*
 * A page of announcements or system messages; records may be null, and each entry has a title,
 * image, text, link and creation time.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:官方公告、系统消息的分页数据
 */
class SystemAnnounceEntity : KaiBaseEntity() {

    val records: List<SingleSystemAnnounceEntity>? = null

    class SingleSystemAnnounceEntity : KaiBaseEntity() {
        val title: String? = null
        val image: String? = null
        val content: String? = null
        // 毫秒时间戳
        val createTime: String? = null
        val linkUrl: String? = null
    }
}
