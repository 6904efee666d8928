/*
 * Lists fleets as records of a captain name and header picture; records is a var, so callers can
 * replace it after parsing.
 */
package com.allevio.module_chat_room.model

import com.allevio.module_common_business.model.KaiBaseEntity

/**
 * describe:开启船队的实体
 */
class OpenFleetEntity : KaiBaseEntity() {

    var records: List<SingleFleetEntity>?= null

    class SingleFleetEntity : KaiBaseEntity(){

        val captainUserName: String ?= null
        val captainUserHeaderPic: String ?= null
    }
}
