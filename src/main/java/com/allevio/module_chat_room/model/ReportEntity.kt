/*
 * Holds report options as key and value string pairs in a nullable data list.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:举报的数据的实体
 */
class ReportEntity : KaiBaseEntity() {

    val data: List<SingleReportEntity>? = null

    class SingleReportEntity : KaiBaseEntity() {
        val key: String ?= null
        val value: String ?= null
    }
}
