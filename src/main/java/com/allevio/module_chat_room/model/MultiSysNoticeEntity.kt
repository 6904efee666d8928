/*
 * Holds a page of system notice records. One row type carries fields for sender, message, post,
 * order and link content, and any field a given row lacks stays null. DynamicEntity is a separate
 * post shape with a picture list, a video and text.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.model.PersonDynamicEntity

class MultiSysNoticeEntity : KaiBaseEntity(){

    val records: List<SingleMultiSysNoticeEntity>?= null

    class SingleMultiSysNoticeEntity : KaiBaseEntity() {

        val userName: String ?= null
        val userHeaderPic: String ?= null
        val createTime: String ?= null
        val msgTitle: String ?= null
        val msgImage: String ?= null
        val msgContent: String ?= null
        /**
         * Uses the shared PersonDynamicEntity, not the nested DynamicEntity declared below.
         */
        val dynamicItem: PersonDynamicEntity ?= null
        val orderUserName: String ?= null
        val orderPrice: String ?= null
        val orderNo: String ?= null
        val linkUrl: String ?= null
    }

    class DynamicEntity : KaiBaseEntity(){

        val createTime: String ?= null
        val picList: List<String> ?= null
        val video: String ?= null
        val username: String ?= null
        val content: String ?= null
    }
}
