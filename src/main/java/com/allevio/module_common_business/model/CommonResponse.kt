/*
 * Generic response wrapper that pairs a code, message and sign with a nullable payload of type T.
 */
package com.allevio.module_common_business.model

import com.dratavia.commonlib.BaseEntity

class CommonResponse<T> : BaseEntity {
    var respCode: String? = null
    var data: T? = null
    var sign: String? = null
    var respMsg: String? = null
}
