/*
 * Read-only room entry; the three strings default to null, while chatroomType and rid default to
 * 0.
 */
package com.allevio.module_main_home.entity

import com.allevio.module_common_business.model.KaiBaseEntity

class ChatListItemEntity : KaiBaseEntity() {
    val title: String? = null
    val coverImg: String? = null
    val anchor: String? = null
    val chatroomType: Int = 0
    val rid: Int = 0
}
