/*
 * Keeps the youth-mode state in a preferences store: the on flag, a time counter that restarts
 * each calendar day, the day it belongs to, and a stored dialog marker. init must run before any
 * other call, because every accessor dereferences helper with !! and throws otherwise.
 * isNeedVerifyPsd combines the on flag with getAddUpTime, which clears the counter first when the
 * day has changed.
 */
package com.allevio.module_common_business.utils

import android.content.Context
import android.text.TextUtils

import com.dratavia.basiclib.sphelper.PreferencesHelper
import com.allevio.module_common_business.config.CommonConfig

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 功能:青少年模式工具类
 */
object ChildrenModeUtils {

    private var helper: PreferencesHelper? = null
    val CHILDREN_MODE_LAST_VERSION_KEY = "CHILDREN_MODE_LAST_VERSION_KEY"
    val CHILDREN_MODE_IS_OPEN_KEY = "CHILDREN_MODE_IS_OPEN_KEY"
    val CHILDREN_MODE_TIME_KEY = "CHILDREN_MODE_TIME_KEY"
    val CHILDREN_MODE_DATE_KEY = "CHILDREN_MODE_DATE_KEY"//日期,每隔一天晚上12点的时候将累计时间清空

    fun init(context: Context, applicaitonId: String) {
        helper = PreferencesHelper.getHelper(applicaitonId + CommonConfig.CHILDREN_MODE,context)
    }

    //退出登录清除数据
    fun cleanAfterLogout() {
        // Turns the mode off and zeroes the counter; the stored day is left as it is, so
        // getAddUpTime keeps comparing against it.
        setChildrenModeStatus(false);
        putLong(CHILDREN_MODE_TIME_KEY,0)
    }

    //根据版本号判断是否需要提示对话框
    fun needShowDialog(): Boolean {
        val lastVersion: Int = getInteger(CHILDREN_MODE_LAST_VERSION_KEY)
        // First call: nothing stored reads as 0, so 0 != 128 stores 128 and returns true; later
        // calls read 128 and return false until the stored value changes.
        val currentVersion: Int = 128
        var isNeedShowDialog = false
        if (lastVersion != currentVersion) {
            putInteger(CHILDREN_MODE_LAST_VERSION_KEY, currentVersion)
            isNeedShowDialog = true
        }
        return isNeedShowDialog
    }

    fun isOpenChildrenMode(): Boolean {
        return getBoolean(CHILDREN_MODE_IS_OPEN_KEY)
    }

    fun setChildrenModeStatus(status: Boolean) {
        putBoolean(CHILDREN_MODE_IS_OPEN_KEY, status)
    }

    //是否为异常时间  6:00~21:59 以外
    fun isAbnormalTime(): Boolean {
        val sdf = SimpleDateFormat("HH", Locale.CHINA)
        val hour = sdf.format(Date())
        val toInt = hour.toInt()
        // Hours 22 through 5 count: "23" gives 23 > 21 and "05" gives 5 < 6, while "21" gives
        // false.
        return toInt < 6 || toInt > 21
    }

    //是否需要验证密码
    fun isNeedVerifyPsd(): Boolean {
        val addUpTime = getAddUpTime()
        // Reads through getAddUpTime, so a counter from an earlier day is cleared before the
        // comparison.
        return isOpenChildrenMode()&& addUpTime > 3000000
    }

    //获取累计时间
    fun getAddUpTime(): Long {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        val nowDateStr = sdf.format(Date())
        val lastDateStr = getString(CHILDREN_MODE_DATE_KEY)
        // A missing day key never matches today's string, so first use also starts the counter at
        // 0 and records today.
        if(nowDateStr!=lastDateStr){
            putLong(CHILDREN_MODE_TIME_KEY,0)//清空累计时间
            putString(CHILDREN_MODE_DATE_KEY,nowDateStr)
        }
        return getLong(CHILDREN_MODE_TIME_KEY)
    }

    //存储累计时间
    fun putAddUpTime(addUpTime: Long) {
        putLong(CHILDREN_MODE_TIME_KEY,addUpTime)
    }

    @Synchronized
    private fun getInteger(key: String): Int {
        var value = 0
        if (helper!!.contains(key)) {
            value = helper!!.getInt(key, value)
        }
        return value
    }

    @Synchronized
    private fun putInteger(key: String, value: Int) {
        helper!!.put(key,value)
    }

    @Synchronized
    private fun getBoolean(key: String): Boolean {
        var value = false
        if (helper!!.contains(key)) {
            value = helper!!.getBoolean(key, value)
        }
        return value
    }

    @Synchronized
    private fun putBoolean(key: String, value: Boolean) {
        helper!!.put(key,value)
    }

    @Synchronized
    private fun getLong(key: String): Long {
        var value = 0L
        if (helper!!.contains(key)) {
            // getLong is called without a default, so the contains check is what makes a missing
            // key read as 0.
            value = helper!!.getLong(key)
        }
        return value
    }

    @Synchronized
    private fun putLong(key: String, value: Long) {
        helper!!.put(key,value)
    }

    @Synchronized
    private fun putString(key: String, value: String) {
        helper!!.put(key, value)
    }

    @Synchronized
    private fun getString(key: String): String {
        var value = ""
        if (!helper!!.contains(key)) {
            return value
        }
        value = helper!!.getString(key)
        // A null or empty stored value comes back as an empty string.
        return if (TextUtils.isEmpty(value)) "" else value //如果为空则返回空字符串
    }
}
