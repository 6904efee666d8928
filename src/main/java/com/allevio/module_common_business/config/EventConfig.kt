/*
 * Defines string keys that name events, each built by joining a module prefix to a suffix, so keys
 * from the shared and chat groups start with different text. All values live in the companion
 * object and are read from Kotlin as EventConfig.NAME. Initializers run in declaration order, so
 * both prefixes must stay above every key built from them. A sender and a receiver match only when
 * they pass the same resulting string.
 */
package com.allevio.module_common_business.config

/**
 * EventConfig holds no instance state, and only its companion carries values.
 */
class EventConfig{
    /**
     * The values are plain val, not const, so they are computed when the companion is first loaded
     * and cannot be used as annotation arguments; Java callers reach them through Companion
     * getters.
     */
    companion object {
        //common for all
        val PREFIX_COMMON = "common"
        //chat module for events
        val PREFIX_CHAT = "chat"

        /**
         * No separator is added between prefix and suffix, so this key is "commonopen_menu".
         */
        val EVENT_OPEN_MENU = PREFIX_COMMON + "open_menu"
        val EVENT_CLOSE_MENU = PREFIX_COMMON + "close_menu"

        //user login and logout for all

        val COMMON_LOGIN = PREFIX_COMMON + "login"
        val COMMON_BIND_PWD_SUCCESS =  PREFIX_COMMON + "bind_pwd_success"

        val COMMON_LOGOUT = PREFIX_COMMON + "logout"

        //auth finished after user login
        val COMMON_AUTH_FINISH = PREFIX_COMMON + "authFinish"

        //refresh user info which associated with login user
        val COMMON_REFRESH_USERINFO = PREFIX_COMMON + "refreshUser"
        //new chat
        val COMMON_RECEIVED_NEW_CHAT = PREFIX_COMMON + "received_new_chat"
        //auth update
        val COMMON_UPDATE_AUTH = PREFIX_COMMON + "update_auth"
        //back from game auth after submitting
        val REBACK_FROM_AUTH_GAME = PREFIX_COMMON + "reback_from_auth_game"
        //update the order list
        val COMMON_UPDATE_ORDER_LIST = PREFIX_COMMON + "update_order_list"

        val COMMON_REFRESH_IM = PREFIX_COMMON + "refresh_im"
        /**
         * The value is "commonrefresh_rtc", all lowercase, despite the mixed case in the name;
         * only the string takes part in matching.
         */
        val COMMON_REFRESH_RtC = PREFIX_COMMON + "refresh_rtc"
        //recharge success
        val COMMON_RECHARGE_SUCCESS = PREFIX_COMMON + "recharge_success"
        //pay success
        val COMMON_WECHAT_PAY_SUCCESS = PREFIX_COMMON + "wechat_pay_success"
        val COMMON_WECHAT_AUTH_SUCCESS = PREFIX_COMMON + "wechat_auth_success"

        //refresh list
        val COMMON_REFRESH_ATTENTION_LIST = PREFIX_COMMON + "refresh_attention_list"

        /**
         * This key has no prefix and is "wechat_pay_success", which differs from
         * COMMON_WECHAT_PAY_SUCCESS ("commonwechat_pay_success"), so a receiver of one never gets
         * the other.
         */
        val WECHAT_PAY_SUCCESS = "wechat_pay_success"

        val SHARE_CALLBACK_SUCCESS = PREFIX_COMMON + "share_callback_success"
        val SHARE_SUCCESS = PREFIX_COMMON + "share_success"

        /**
         * The doubled word is only in the name; the value carries the prefix once:
         * "commonshare_dialog_item_click".
         */
        val COMMON_COMMON_SHARE_DIALOG_ITEM_CLICK = PREFIX_COMMON + "share_dialog_item_click"

        val COMMON_RECORD_VOICE_SUCCESS = PREFIX_COMMON + "record_voice_success"

        val COMMON_BACK_TO_DESKTOP = PREFIX_COMMON + "back_to_desktop"

        val COMMON_GET_NEW_USERINFO = PREFIX_COMMON + "get_new_userinfo"

        //block
        val COMMON_BLOCK = PREFIX_COMMON + "opt_block"

        val COMMON_REAL_LEAVE_CHANNEL = PREFIX_COMMON + "real_leave_channel"


        //select discount
        val COMMON_CHOOSE_DISCOUNT = PREFIX_COMMON + "choose_discount"

        val COMMON_JUMP_PUSH_MESSAGE = PREFIX_COMMON + "jump_push_message"

        val COMMON_UPDATE_UNREAD = PREFIX_COMMON + "update_unread"

        //select service price

        val COMMON_CHOOSE_SERVICE_PRICE = PREFIX_COMMON + "choose_service_price"

        //choose bill type

        val COMMON_CHOOSE_BILL_TYPE = PREFIX_COMMON + "choose_bill_type"

        //dynamic filter
        val COMMON_FILTER_LEVEL = PREFIX_COMMON + "filter_level"

        val COMMON_FILTER_PRICE = PREFIX_COMMON + "filter_price"

        val COMMON_FILTER_AREA = PREFIX_COMMON + "filter_area"

        val COMMON_CLOSE_DYNAMIC_DETAIL = PREFIX_COMMON + "close_dynamic_detail"

        //for chat module

        //join fleet
        val CHAT_JOIN_FLEET = PREFIX_CHAT + "join_fleet"

        /**
         * Chat keys start with "chat", as in "chatmin_size", so a chat key never equals a common
         * key even when the suffixes match.
         */
        val CHAT_MINSIZE = PREFIX_CHAT + "min_size"

        val CHAT_RESIZE = PREFIX_CHAT + "resize"

        val CHAT_CLOSE_ROOM = PREFIX_CHAT + "close_room"

        val CHAT_SHOW_PERSON_IN_COMMENT = PREFIX_CHAT + "show_comment_in_comment"

        val CHAT_QUIT_WAIT = PREFIX_CHAT + "quit_wait"

        //choose gift
        val CHAT_CHOSEN_GIFT = PREFIX_CHAT + "chosen_gift"

        //show float window
        val CHAT_SHOW_FLOAT_WINDOW = PREFIX_CHAT + "show_float_window"

        val CHAT_CLOSE_ALL = PREFIX_CHAT + "close_all"


        val CHAT_UPDATE_GIFT_LIST = PREFIX_CHAT + "update_gift_person_list"

        val CHAT_SEND_GIFT_REQUEST_SUCCESS = PREFIX_CHAT + "send_gift_request_success"

        val CHAT_PERSON_CHAT_GIFT_REQUEST_SUCCESS = PREFIX_CHAT + "send_gift_person_request_success"

        val CHAT_OPEN_GOLD_GUARD_SUCCESS = PREFIX_CHAT + "open_gold_guard_success"

        val CHAT_REFRESH_HOMEPAGE_CURRENT = PREFIX_CHAT + "refresh_homepage_current_chat"

        val CHAT_REFRESH_SENIOR_CURRENT = PREFIX_CHAT + "refresh_senior_current_chat"

        //点击上麦加入直播间
        val CHAT_CLICK_UP_MICRO = PREFIX_CHAT + "click_up_micro"

        //加入普通的守护等待列表
        val CHAT_JOIN_NORMAL_GUARD_SEAT = PREFIX_CHAT + "join_normal_wailist"

        //加入至尊等待列表
        val CHAT_JOIN_GOLD_GUARD_LIST = PREFIX_CHAT + "join_gold_waitlist"

        //打开礼物领取框
        val CHAT_OPEN_GIFT_BOARD = PREFIX_CHAT + "open_gift_board"
        //退出至尊等待列表
        val CHAT_QUIT_GOLD_WAIT_LIST = PREFIX_CHAT + "quit_gold_waitlist"

        /**
         * The gold and normal variants differ only in their suffix text, as in
         * "chatquit_normal_waitlist" versus "chatquit_gold_waitlist".
         */
        val CHAT_QUIT_NORMAL_LIST = PREFIX_CHAT + "quit_normal_waitlist"

        val CHAT_QUIT_GOLD_SEAT = PREFIX_CHAT + "quit_gold_seat"

        val CHAT_QUIT_NORMAL_SEAT = PREFIX_CHAT + "quit_normal_seat"
        /**
         * The general wait-list key "chatrefresh_wait_list" is separate from the gold and normal
         * keys below, so a refresh sent on one is not received by listeners of the others.
         */
        val CHAT_REFRESH_WAIT_LIST = PREFIX_CHAT + "refresh_wait_list"
        val CHAT_REFRESH_GOLD_LIST = PREFIX_CHAT + "refresh_gold_wait_list"
        val CHAT_REFRESH_NORMAL_LIST = PREFIX_CHAT + "refresh_normal_wait_list"

        val CHAT_REFRESH_BOSS_WAIT_LIST = PREFIX_CHAT + "refresh_boss_wait_list"

        val CHAT_REFRESH_TRY_VOISE_LIST = PREFIX_CHAT + "refresh_try_voice_list"
        //选择人成功
        val CHAT_SELECT_PLAYER_SUCCESS = PREFIX_CHAT + "select_player_success"
        //点击下单资深陪玩
        val CHAT_ORDER_SENIOR_SUCCESS = PREFIX_CHAT + "order_senior_success"

    }
}
