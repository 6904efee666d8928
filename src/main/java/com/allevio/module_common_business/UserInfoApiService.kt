package com.allevio.module_common_business

import com.allevio.module_common_business.model.CommonResponse
import com.dratavia.platform.network.NetworkManager
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The one encrypted endpoint: the map from RequestUtil.buildAuth() (data, token, action, sign) is
 * posted as a form to the base URL itself.
 */
interface UserInfoApiService {

    @FormUrlEncoded
    @POST(".")
    fun callRequest(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<CommonResponse<Any>>

    companion object {
        /**
         * Built from the Retrofit of the latest NetworkManager.init, so it follows a changed base URL.
         */
        val instance: UserInfoApiService
            @JvmName("instance") get() = NetworkManager.getInstance().create(UserInfoApiService::class.java)

        fun getInstance(): UserInfoApiService = instance
    }
}
