/*
 * Refreshes the current user's IM signature and logs in to TUIKit with it. The auth request runs
 * on Dispatchers.IO, and any exception is logged and becomes a null result.
 * ResponseUtil.decryptDataUltra gets that result, the entity type and a handler that stores the
 * new sign in userVo, saves userVo and starts the login.
 */
package com.allevio.kaihei

import com.facebook.stetho.common.LogUtil
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.RefreshTokenEntity
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun MainHomepageActivity.refreshImSignFlow() {
    val call = UserInfoApiService.getInstance()
        .callRequest(RequestUtil("RefreshUserImSign").putString("userCode", userVo?.userCode.orEmpty()).buildAuth())
    // Catching here keeps a failed request from leaving this function, and null is passed on
    // instead.
    val result = try {
        withContext(Dispatchers.IO) {
            val resultDeferred = async { call.await() }
            resultDeferred.await()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        LogUtil.e("Exception", "Exception Caught: " + e.message)
        null
    }
    ResponseUtil.decryptDataUltra(this, result, RefreshTokenEntity::class.java) {
        // With a null userVo the sign is neither stored nor saved, yet login still runs with a
        // null user code.
        userVo?.userSign = it.userSign
        userVo?.let { it1 -> UserInfoManager().saveUserVo(it1) }
        TUIKit.login(userVo?.userCode, it.userSign, object : IUIKitCallBack {
            override fun onSuccess(data: Any?) {
                LogUtil.d("HOME", "im login success")
            }

            override fun onError(module: String?, errCode: Int, errMsg: String?) {
                LogUtil.d("HOME", "im login fail")
            }
        })
    }
}
