/*
 * Wraps one Retrofit call as a suspend step: execute runs the call's await in a child coroutine of
 * the given scope and suspends until that result arrives.
 */
package com.allevio.module_chat_room.chatroom

import com.allevio.module_common_business.Extended.await

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

import retrofit2.Call

/**
 * 收藏状态请求 Use Case
 *
 * 在给定作用域中异步执行网络调用并等待结果（挂起函数）。
 */
internal class CollectStatusRequest(
    private val call: Call<*>
) {
    /**
     * 执行请求
     * 返回原始响应供调用方解析
     */
    suspend fun execute(scope: CoroutineScope): Any? {
        return scope.async {
            call.await()
        }.await()
    }
}
