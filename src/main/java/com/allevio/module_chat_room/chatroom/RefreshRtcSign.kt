/*
 * Requests a new RTC signature for the current user and room, then hands the response to
 * ResponseUtil.decryptDataUltra with RefreshRtcSignCallback. The blocking network call runs on the
 * IO dispatcher, so the caller only suspends.
 */
package com.allevio.module_chat_room.chatroom

import com.facebook.stetho.common.LogUtil
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.RefreshTokenEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BaseChatActivity.refreshRtcSign() {
    // A null mUserCode is sent as an empty string alongside the room id rid.
    val call = UserInfoApiService.getInstance().callRequest(
        RequestUtil("RefreshUserRtcSign")
            .putString("userCode", mUserCode ?: "")
            .putInt("roomId", rid).buildAuth()
    )
    // Any exception from the call is printed and logged, and the result becomes null.
    val result  = try {
        withContext(Dispatchers.IO) {
            call.execute().body()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        LogUtil.e("Exception", "Exception Caught: ${e.message}")
        null
    }
    // This runs on the caller's context after the IO block, and it runs even when the result is
    // null.
    ResponseUtil.decryptDataUltra(
        this,
        result,
        RefreshTokenEntity::class.java,
        RefreshRtcSignCallback(this)
    )
}
