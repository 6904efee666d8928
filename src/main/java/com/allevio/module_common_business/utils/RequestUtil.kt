/*
 * Collects request parameters in a map through chained put calls, then turns them into either an
 * encrypted, signed parameter map or a plain JSON request body. buildAuth serializes the map to
 * JSON, encrypts it with the user's key, and adds token, action and an MD5 signature, so every put
 * call must come before it. buildRequestBody sends the same parameters without encryption.
 */
package com.allevio.module_common_business.utils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.utils.tool.AESTool

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 *@Desc : 请求工具类
 */
class RequestUtil {

    /**
     * Later puts with the same key replace earlier values.
     */
    private var params: HashMap<String, Any> = HashMap()
    private var action: String? = null


    constructor()

    /**
     * size is only the initial map capacity, not a limit.
     */
    constructor(size: Int) {
        params = HashMap(size)
    }

    /**
     * Only this constructor sets action, and action is what enables the action and sign fields in
     * buildAuth.
     */
    constructor(action: String) {
        this.action = action
    }

    fun putInt(key: String, value: Int): RequestUtil {
        params[key] = value
        return this
    }

    fun putJsonObejct(key: String, value: JSONObject): RequestUtil {
        params[key] = value
        return this
    }

    fun putList(key: String, value: List<Any>): RequestUtil {
        params[key] = value
        return this
    }

    fun putString(key: String, value: String): RequestUtil {
        params[key] = value
        return this
    }

    fun put(key: String, value: Any): RequestUtil {
        params[key] = value
        return this
    }

    /**
     * Merged entries overwrite any existing keys with the same name.
     */
    fun putMap(params: Map<String, Any>): RequestUtil {
        this.params.putAll(params)
        return this
    }

    private fun build(): Map<String, Any> {
        return params
    }

    fun buildAuth(): Map<String, Any> {
        val paramsMap = hashMapOf<String, Any>()
        // Logged-in users sign with their stored token and key; otherwise fixed guest values are
        // used.
        val token = if (UserInfoHelper.isLogin()) UserInfoHelper.getString(UserInfoHelper.USER_TOKEN) else "GUEST_TOKEN_PLACEHOLDER"
        val key = if (UserInfoHelper.isLogin()) UserInfoHelper.getString(UserInfoHelper.USER_KEY) else "GUEST_AES_KEY_PLACEHOLDER"
        LogUtil.printJson("request", GsonUtils.toJson(params), "success")
        // The whole parameter map becomes one encrypted string under "data".
        val data = AESTool.encrypt(GsonUtils.toJson(params), key)
        paramsMap["data"] = data
        paramsMap["token"] = token
        action?.let {
            paramsMap["action"] = it
            // The signature is the MD5 of action, token, encrypted data and key joined in that
            // order, so the receiver must concatenate them in that same order.
            val sign = MD5Util.getMD5Str("$it$token$data$key")
            paramsMap["sign"] = sign
        }
        return paramsMap
    }

    fun buildRequestBody(): RequestBody {
        return RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(this.params))
    }

}
