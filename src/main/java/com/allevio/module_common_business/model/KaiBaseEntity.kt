/*
 * Shared base that gives every entity a code and a msg, both empty by default.
 */
package com.allevio.module_common_business.model

abstract class KaiBaseEntity {

    var code: String = ""
    var msg: String = ""
}
