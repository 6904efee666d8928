/*
 * Wraps a list of ability records, whose nested type adds no fields beyond code and msg.
 */
package com.allevio.module_common_business.model

class ServiceEntity : KaiBaseEntity() {

    var records: List<SingleAbilityEntity>? = null

    class SingleAbilityEntity : KaiBaseEntity() {

    }

}
