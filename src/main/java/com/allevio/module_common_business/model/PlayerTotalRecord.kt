/*
 * Pairs a total count with a list of SinglePlayerEntity records.
 */
package com.allevio.module_common_business.model

class PlayerTotalRecord : KaiBaseEntity() {

    var total: Int = 0

    var records: List<SinglePlayerEntity>? = null


}
