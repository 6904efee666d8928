/*
 * Requests a fresh IM signature for the activity's user code on the IO dispatcher. The response,
 * or null if the request failed, then goes to ResponseUtil.decryptDataUltra, whose callback stores
 * the new sign on the activity and logs into IM again.
 */
package com.allevio.module_chat_room.chatroom

import com.facebook.stetho.common.LogUtil
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.RefreshTokenEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun refreshImSign(activity: BaseChatActivity) {
    val call = UserInfoApiService.getInstance()
        .callRequest(
            RequestUtil("RefreshUserImSign")
                .putString("userCode", activity.mUserCode ?: "")
                .buildAuth()
        )
    // Stays null when the call throws; the failure is only logged, and decryptDataUltra is still
    // called with the null result.
    var result: CommonResponse<Any>? = null
    try {
        result = withContext(Dispatchers.IO) {
            async { call.await() }.await()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        LogUtil.e("Exception", "Exception Caught: " + e.message)
    }
    ResponseUtil.decryptDataUltra(
        activity,
        result,
        RefreshTokenEntity::class.java
    ) { response ->
        activity.mUserSign = response.userSign
        activity.loginIm()
    }
}
