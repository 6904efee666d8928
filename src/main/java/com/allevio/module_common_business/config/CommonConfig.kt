/*
 * Holds process-wide mutable state and storage key names in a companion object: current and
 * last-ended room ids, menu fold flag, auth code, channel, device id and directory paths.
 * Companion properties initialize in source order on first access, so SD_CARD_PATH needs
 * BaseApplication.getInstance() ready. APP_DIR then appends the package name to index 0 of that
 * array, and RECORD_DIR adds "/record/". Later reassigning SD_CARD_PATH does not recompute APP_DIR
 * or RECORD_DIR.
 */
package com.allevio.module_common_business.config

import android.os.Environment
import com.dratavia.commonlib.BaseApplication

class CommonConfig {

    companion object {
        /**
         * 当前语聊房ID
         */
        var currrentRoomId = 0

        /**
         * 上一次结束的语聊房ID
         */
        var lastDestroyRoomId = 0

        /**
         * 语聊房菜单栏是否折叠
         */
        var isMenuFold: Boolean = true

        /**
         * 用户信息
         */
        var user: String = ".user"

        /**
         * 用户信息
         */
        var USERINFO: String = "userInfo"

        /**
         *  微信授权码
         */
        var WECHAT_AUTH_CODE: String = ""

        /**
         * SD卡目录
         */
        var SD_CARD_PATH = BaseApplication.getInstance()
            .getExternalFilesDirs(Environment.DIRECTORY_DOCUMENTS)

        /**
         * APP目录
         */
        val APP_DIR = "${SD_CARD_PATH[0].absolutePath}/${BaseApplication.getInstance().packageName}"

        /**
         * 录音目录
         */
        var RECORD_DIR = APP_DIR + "/record/"

        /**
         * 当前渠道
         */
        var currentChannel: String

        /**
         * currentChannel is declared without an initializer, so this block must assign it; it runs
         * after RECORD_DIR because init blocks and property initializers execute in textual order.
         */
        init {
            currentChannel = ""
        }

        /**
         *  青少年模式
         */
        var CHILDREN_MODE = ".childrenMode"

        /**
         * 设备标识（IMEI，取不到时为设备唯一标识）
         */
        var DEVICE_IMEI: String? = null
    }
}
