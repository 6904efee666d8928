package com.allevio.module_main_home.entity

import com.allevio.module_common_business.model.KaiBaseEntity

import java.util.List

/**
 * Typed as java.util.List rather than Kotlin's List; null when there is no history.
 */
class TotalSearchEntity : KaiBaseEntity() {
    //搜索历史
    val history: List<String>? = null
}
