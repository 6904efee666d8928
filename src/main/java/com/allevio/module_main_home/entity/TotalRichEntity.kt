/*
 * Wraps a read-only, nullable list of UserEntity records typed as java.util.List.
 */
package com.allevio.module_main_home.entity

import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.model.UserEntity

import java.util.List

class TotalRichEntity : KaiBaseEntity() {
    //朋友神
    val records: List<UserEntity>? = null
}
