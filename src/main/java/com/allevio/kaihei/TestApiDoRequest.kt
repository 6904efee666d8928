/*
 * Awaits a Retrofit call in an async child of the receiver scope and returns its result.
 */
package com.allevio.kaihei

import com.allevio.module_common_business.Extended.await
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import retrofit2.Call

suspend fun CoroutineScope.testApiDoRequest(call: Call<Any?>) = run {
    val resultDeferred = async { call.await() }
    resultDeferred.await()
}
