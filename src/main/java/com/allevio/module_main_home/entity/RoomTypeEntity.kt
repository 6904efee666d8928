/*
 * Room type entry: read-only codeKey and codeValue strings, and a mutable id defaulting to 0.
 */
package com.allevio.module_main_home.entity

import com.allevio.module_common_business.model.KaiBaseEntity

class RoomTypeEntity : KaiBaseEntity() {

    val codeKey: String? = null
    val codeValue: String? = null
    var id:Int  = 0
}
