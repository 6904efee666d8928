/*
 * Push callback whose handler ignores the success flag and message.
 */
package com.allevio.kaihei

import com.umeng.message.UTrack

internal object MainHomepageRegisterPushCallBack : UTrack.ICallBack {
    override fun onMessage(success: Boolean, message: String?) {

    }
}
