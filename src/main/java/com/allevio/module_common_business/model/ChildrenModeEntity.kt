/*
 * Holds a nullable mode status code and a nullable Boolean flag, both read-only.
 */
package com.allevio.module_common_business.model

class ChildrenModeEntity : KaiBaseEntity() {
    var modeStatus: Int? = null
        private set
    var data: Boolean? = null
        private set
}
