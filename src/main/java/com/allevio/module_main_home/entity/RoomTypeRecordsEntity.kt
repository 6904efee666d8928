/*
 * Wraps a nullable, mutable list of RoomTypeEntity records; callers must handle null.
 */
package com.allevio.module_main_home.entity

import com.allevio.module_common_business.model.KaiBaseEntity

class RoomTypeRecordsEntity : KaiBaseEntity() {
    var records: MutableList<RoomTypeEntity>? = null
}
