package com.allevio.module_common_business.config

/**
 * App 前后台状态配置
 */
class ApplicationStatusConfig {

    /**
     * These are plain process-wide flags with no synchronization; both start false after every
     * process start.
     */
    companion object {
        /**
         *  是否执行了语聊房后台退出方法
         */
        var isExecutedChatRoomBack = false

        /**
         *  是否需要恢复语聊房
         */
        var isNeedRestore = false

        // Callers use the Java accessor names.
        @set:JvmName("executedChatRoomBackAlias") var executedChatRoomBack by this::isExecutedChatRoomBack
        @set:JvmName("needRestoreAlias") var needRestore by this::isNeedRestore
    }
}
