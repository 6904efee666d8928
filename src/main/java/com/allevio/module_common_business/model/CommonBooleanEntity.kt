/*
 * Wraps a single Boolean result that defaults to false and stays writable.
 */
package com.allevio.module_common_business.model

class CommonBooleanEntity : KaiBaseEntity() {
    var data: Boolean = false
}
