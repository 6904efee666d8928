/*
 * A read-only name and value string pair, each defaulting to null.
 */
package com.allevio.module_main_home.entity

import com.allevio.module_common_business.model.KaiBaseEntity

class GameSeniorIndicatorEntity : KaiBaseEntity() {
    val name: String? = null
    val value: String? = null
}
