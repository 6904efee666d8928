/*
 * Holds a total count and a nullable list of personal dynamic records.
 */
package com.allevio.module_common_business.model

class UserDynamicRecord : KaiBaseEntity() {

    var total = 0
    var records: List<PersonDynamicEntity>? = null

}
