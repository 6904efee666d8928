/*
 * Receives the result of an IM logout and logs success or failure under the HOME tag, ignoring
 * error details.
 */
package com.allevio.kaihei

import com.facebook.stetho.common.LogUtil
import com.tencent.imsdk.TIMCallBack

class ImLogoutCallback : TIMCallBack {
    override fun onSuccess() {
        LogUtil.d("HOME", "im logout success")
    }

    override fun onError(code: Int, message: String?) {
        LogUtil.d("HOME", "im logout fail")
    }
}
