/*
 * Builds a UserInfoOther request from the activity's uid and/or userCode, runs it on the IO
 * dispatcher, and hands the response to ResponseUtil for decoding into a UserEntity. The callback
 * stores the returned uid, then fills the profile, view pager and tabs in that order.
 */
package com.allevio.module_chat_room

import com.facebook.stetho.common.LogUtil
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import retrofit2.Call

internal suspend fun ChatPersonDataActivity.loadSeniorInfo() {
    val params = RequestUtil("UserInfoOther")
    // A uid of -1 means unset, so the parameter is left out.
    if (uid != -1) {
        params.putString("uid", uid.toString())
    }
    if (userCode != null && userCode!!.isNotEmpty()) {
        params.putString("userCode", userCode!!)
    }
    val call: Call<CommonResponse<Any>> = UserInfoApiService.getInstance().callRequest(params.buildAuth())
    // Any exception from the call becomes a null result, which is still passed to
    // decryptDataUltra.
    val result: Any? = try {
        withContext(Dispatchers.IO) {
            async { call.await() }.await()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        LogUtil.e("Exception", "Exception Caught: " + e.message)
        null
    }
    ResponseUtil
        .decryptDataUltra(
            this,
            result as CommonResponse<Any?>?,
            UserEntity::class.java,
        ) {
            // Replaces the activity's uid with the server's value, e.g. -1 when only userCode was
            // sent, before the views are set up.
            this.uid = it.uid
            loadPersonInfo(it)
            initViewPager()
            bindTab()
        }
}
