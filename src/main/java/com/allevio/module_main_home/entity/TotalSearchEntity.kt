package com.allevio.module_main_home.entity

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * Null when there is no history.
 */
class TotalSearchEntity : KaiBaseEntity() {
    //搜索历史
    val history: List<String>? = null
}
