/*
 * Keeps user session values in a preference store named from the application id, and when a key is
 * missing most reads fall back to an empty string, false or zero. init must run before any call
 * that touches the store, because those calls dereference the helper with !! and throw while it is
 * unset. Objects and lists are stored as JSON strings and parsed back with a class token. Login is
 * judged by a non-empty token, and logout blanks the key, token and code entries and also clears
 * the serialized user kept by UserInfoManager. Most methods are synchronized on the object.
 */
package com.allevio.module_common_business.model

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.dratavia.basiclib.sphelper.PreferencesHelper
import com.dratavia.commonlib.utils.GsonUtils
import com.allevio.module_common_business.config.CommonConfig

object UserInfoHelper {
    var USER_KEY = "userKey"
        private set
    var USER_TOKEN = "userToken"
        private set
    var USER_CODE = "userCode"
        private set
    var USER_PASS = "userPass"
        private set
    var IS_FIRST_OPEN = "isFirstOpen"
        private set

    private var helper: PreferencesHelper? = null

    var CURRENT_VERSION = "versionName"

    /**
     * 是否登陆状态
     */
    fun isLogin(): Boolean {
        // Logout writes an empty token, and getString maps a missing key to an empty string, so
        // both cases read as logged out.
        val token = getString(USER_TOKEN)
        return !TextUtils.isEmpty(token)
    }

    fun getUserId(): String {
        return getString(USER_CODE)
    }

    fun isFirstOpen(): Boolean {
        var isFirstOpen = true
        // When the flag has never been written, the default stays true, so the first launch is
        // reported as a first open.
        if (helper!!.contains(IS_FIRST_OPEN)) {
            isFirstOpen = getBoolean(IS_FIRST_OPEN)
        }
        return isFirstOpen;
    }

    fun init(context: Context, applicaitonId: String) {
        // The store name joins the application id with a shared suffix, so each application id
        // gets its own preference file.
        helper = PreferencesHelper.getHelper(applicaitonId + CommonConfig.user, context)
    }

    @Synchronized
    fun remove(key: String) {
    }

    @Synchronized
    fun putUserData(key: String, value: Any) {
        val jsonStr = GsonUtils.toJson(value)

        helper!!.put(key, jsonStr)
    }

    fun <T> putDataList(key: String, datalist: List<T>?) {
        // Null or empty lists are skipped, so any list stored earlier under the key stays in
        // place.
        if (null == datalist || datalist.isEmpty()) return

        val gson = Gson()
        val strJson = gson.toJson(datalist)
        helper!!.put(key, strJson)
    }

    fun <T> getDataList(tag: String, clazz: Class<T>): List<T> {
        var datalist: List<T> = ArrayList()
        // A null default for a missing key leaves the empty list as the result.
        val strJson = helper!!.getString(tag, null)
        if (!TextUtils.isEmpty(strJson)) {
            datalist = GsonUtils.fromJsonArray(strJson, clazz)
        }
        return datalist
    }

    @Synchronized
    fun logout() {
        // These keys are overwritten with empty strings instead of being removed, and isLogin and
        // getString treat that the same as an absent key.
        helper!!.put(USER_KEY, "")
        helper!!.put(USER_TOKEN, "")
        helper!!.put(USER_CODE, "")

        val manager = UserInfoManager()
        manager.removeUserVo()

    }

    @Synchronized
    fun <T> getUserData(key: String, clazz: Class<T>): T? {
        var result: T? = null
        if (!TextUtils.isEmpty(key)) {
            val jsonStr = helper!!.getString(key)

            if (!TextUtils.isEmpty(jsonStr)) {
                result = GsonUtils.fromJson2(jsonStr, clazz)
            }
        }
        return result
    }

    @Synchronized
    fun getString(key: String): String {
        return if (!helper!!.contains(key)) {
            ""
        } else {
            val value: String = helper!!.getString(key)
            if (TextUtils.isEmpty(value)) "" else value
        }
    }

    @Synchronized
    fun getBoolean(key: String): Boolean {

        var value = false
        if (helper!!.contains(key)) {
            value = helper!!.getBoolean(key, false)
        }
        return value
    }

    @Synchronized
    fun putInteger(key: String, value: Int) {
        helper!!.put(key, value)
    }

    @Synchronized
    fun getInteger(key: String): Int {

        var value = 0

        if (helper!!.contains(key)) {
            value = helper!!.getInt(key, 0)
        }

        return value
    }

    @Synchronized
    fun putString(key: String, value: String) {
        helper!!.put(key, value)
    }

    @Synchronized
    fun putBoolean(key: String, value: Boolean) {
        helper!!.put(key, value)
    }

}
