/*
 * Fetches the detail record of one dynamic by its id and hands the decoded entity to the activity.
 * It builds an authenticated "DynamicDetail" request and runs the blocking call on the IO
 * dispatcher. The body, or null if the call threw, goes to ResponseUtil.decryptDataUltra, whose
 * callback calls activity.loadData.
 */
package com.allevio.module_common_business.activity

import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.PersonDynamicEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PersonDynamicDetailActivityGetUserDetail(
    private val activity: PersonDynamicDetailActivity,
    private val dynamicId: String
) {
    suspend operator fun invoke() {
        val userInfoApiService = NetworkManager.getInstance().create(UserInfoApiService::class.java)
        val call = userInfoApiService.callRequest(
            RequestUtil("DynamicDetail")
                .putString("dynamicId", dynamicId)
                .buildAuth()
        )
        val response = try {
            // execute() blocks the thread, so only this step is moved to Dispatchers.IO; decoding
            // and the callback run on the caller's dispatcher.
            withContext(Dispatchers.IO) { call.execute().body() }
        } catch (ex: Exception) {
            ex.printStackTrace()
            LogUtil.e("Exception", "Exception Caught: " + ex.message)
            // Any exception becomes a null response, so the decode step still runs and the
            // exception does not reach the caller.
            null
        }
        ResponseUtil.decryptDataUltra(
            activity,
            response,
            PersonDynamicEntity::class.java
        ) { entity ->
            activity.loadData(entity)
        }
    }
}
