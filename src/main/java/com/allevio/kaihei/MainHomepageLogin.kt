/*
 * Suspending extension on the homepage activity that fetches an IM signature from the server and
 * logs in to TUIKit with it. The request's result, or null after a caught exception, goes to
 * ResponseUtil.decryptDataUltra, whose lambda receives the decoded UserEntity. A failed TUIKit
 * login triggers refreshImSign.
 */
package com.allevio.kaihei

import com.facebook.stetho.common.LogUtil
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

// 异步登录IM
suspend fun MainHomepageActivity.loginWithImSign() {
    val call = UserInfoApiService.getInstance().callRequest(RequestUtil("UserImSign").buildAuth())
    // Request runs on the IO dispatcher; failures are logged and yield null
    val response = try {
        withContext(Dispatchers.IO) {
            async { call.await() }.await()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        LogUtil.e("Exception", "Exception Caught: " + e.message)
        null
    }
    ResponseUtil.decryptDataUltra(this@loginWithImSign, response, UserEntity::class.java) {
        // Logs in with the current user's code, which is null if userVo is null, together with the
        // signature from the response.
        TUIKit.login(userVo?.userCode, it.userSign, object : IUIKitCallBack {
            override fun onSuccess(data: Any?) {

            }

            override fun onError(module: String?, errCode: Int, errMsg: String?) {
                refreshImSign()
            }

        })
    }
}
