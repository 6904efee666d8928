/*
 * Callback through which a handler returns string results to JavaScript.
 */
package com.allevio.module_common_business.jsbridge

interface CallBackFunction {
    fun onCallBack(vararg data: String)
}
