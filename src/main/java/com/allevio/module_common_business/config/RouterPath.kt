/*
 * Lists page route paths as compile-time string constants, each a leading slash followed by a
 * group segment and further page segments, such as "/common/user/login" in group "common". The
 * group comes from the value, not the constant's prefix. COMMON_ORDER_DETAIL falls under "news",
 * SERVICE_CHAT under "chat", SERVICE_USER under "common" and SERVICE_HOMEPAGE under "homepage".
 * All thirty values are distinct.
 */
package com.allevio.module_common_business.config

/**
 * Only the companion declares members, so routes are read as RouterPath.NAME without creating an
 * instance.
 */
class RouterPath {

    /**
     * Because each path is a const val, callers in other modules embed the literal at compile time
     * and pick up a changed path only when rebuilt. Some paths extend others:
     * CHAT_COMPLAIN_PROGRESS is CHAT_COMPLAIN plus "/detail", and CHAT_FM_ROOM, CHAT_SINGLE_ROOM,
     * CHAT_RELATIONSHIP_ROOM and CHAT_DISPATCH_ORDER_ROOM all sit under "/chat/person/room". Copy
     * a path from its value when wiring a new page, since names such as MAIN_SEARCH_RESULT
     * ("/main/chat/search") do not spell out every segment.
     */
    companion object {
        /**
         * 普通登录/注册页
         */
        const val COMMON_LOGIN = "/common/user/login"

        /**
         * 充值页
         */
        const val COMMON_RECHARGE = "/common/user/recharge"

        /**
         * 我的钱包
         */
        const val COMMON_MY_WALLET = "/common/user/mywallet"

        /**
         * 上传游戏状态
         */
        const val COMMON_UPLOAD_MY_STATUS = "/common/user/uploadStatus"

        /**
         * 绑定密码
         */
        const val COMMON_BIND_PWD = "/common/user/bindPwd"

        /**
         * 订单列表
         */
        const val COMMON_ORDER_CENTER = "/common/order/center"

        /**
         * 浏览器
         */
        const val COMMON_BROWSER = "/common/browser"

        /**
         * 我的服务
         */
        const val COMMON_MY_SERVICE = "/common/user/service"

        /**
         * 订单详情
         */
        const val COMMON_ORDER_DETAIL = "/news/orderDetail"

        /**
         * 动态详情
         */
        const val COMMON_DYNAMIC_DETAIL = "/news/dynamicDetail"

        /**
         *  聊天 单聊页
         */
        const val CHAT_SINGLE_PERSON = "/chat/person/single"

        /**
         * 炫富榜
         */
        const val CHAT_RICH_LIST = "/chat/room/member"

        /**
         *  聊天 交友房单聊
         */
        const val CHAT_RELATIONSHIP_ROOM = "/chat/person/room/relationship"

        /**
         *  FM 房间
         */
        const val CHAT_FM_ROOM = "/chat/person/room/fm"

        /**
         * 临时车队房间
         */
        const val CHAT_TEMP_FLEET_ROOM = "/chat/peron/fleet/room"

        /**
         * 游戏房
         */
        const val CHAT_SINGLE_ROOM = "/chat/person/room/game"

        /**
         * 派单房
         */
        const val CHAT_DISPATCH_ORDER_ROOM = "/chat/person/room/dispatcher"

        /**
         *  陪玩个人主页
         */
        const val CHAT_PERSON_PAGE = "/chat/person/page"

        /**
         *  闪电下单
         */
        const val CHAT_FAST_ORDER = "/chat/fast/order"

        /**
         *  闪电下单 选择陪玩员
         */
        const val CHAT_CHOOSE_FAST_SENIOR = "/chat/fast/choose/senior"

        /**
         *  常规下单
         */
        const val CHAT_COMMON_ORDER = "/chat/common/order"

        /**
         *  投诉
         */
        const val CHAT_COMPLAIN = "/chat/order/complain"

        /**
         *  投诉进度
         */
        const val CHAT_COMPLAIN_PROGRESS = "/chat/order/complain/detail"

        /**
         *  举报
         */
        const val CHAT_REPORT = "/chat/person/report"

        /**
         * 广场
         */
        const val CHAT_PLAZA = "/chat/common/plaza"

        /**
         * 聊天 客服 单聊页
         */
        const val SERVICE_CHAT = "/chat/service/person"

        /**
         *  客服主页面
         */
        const val SERVICE_HOMEPAGE = "/homepage/service/main"

        /**
         * 主页 财富榜
         */
        const val MAIN_RICH_LIST = "/main/rich/list"

        /**
         *  用户信息服务
         */
        const val SERVICE_USER = "/common/service/user/info"

        /**
         *  主页 搜索结果
         */
        const val MAIN_SEARCH_RESULT = "/main/chat/search"

    }
}
