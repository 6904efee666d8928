package com.allevio.module_common_business.jsbridge

import java.io.UnsupportedEncodingException

/**
 * 用于处理 JavaScript 与 Android 之间的通信。JavaScript 执行 ruxin:// 请求的时候会拦截该请求，
 * 并解析，调用到 Java 方法的时候会调用executeHandler方法，并把请求中的参数传入 handler 方法中的 data 参数，开发者在这里就能拿到 JS 传过来的参数，
 * 处理完之后，如果 JavaScript 需要回调的话，再把结果通过 CallBackFunction 把结果返回给 JS 就行了。
 *
 */
interface BridgeHandler {

    /**
     * @param data JavaScript传递过来的参数，即请求中 key 为 arguments 的参数值
     * @param function CallBackFunction用于处理回调的 JavaScript 函数
     */
    @Throws(UnsupportedEncodingException::class)
    fun handler(data: String, function: CallBackFunction)

}
