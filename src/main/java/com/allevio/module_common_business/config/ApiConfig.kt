/*
 * Collects the string keys for server operations as compile-time constants on a companion object;
 * the enclosing class holds no state of its own. Each Chinese comment beside a key labels the
 * operation it names. Callers only ever receive the string value. The constant's name plays no
 * part at run time, so the name and the value can differ in wording. For example, USER_GUARD_LIST
 * yields "UserOrderRank" and RECHARGE_POINT yields "UserPointCouponRecharge".
 */
package com.allevio.module_common_business.config

/**
 * Nothing outside the companion is declared, so an instance of ApiConfig carries nothing; the
 * constants are read as ApiConfig.NAME without creating one.
 */
class ApiConfig {

    /**
     * Every entry is a const val String, so the Kotlin compiler copies the literal into each
     * calling site, and Java callers see it as a static field of ApiConfig. A changed value
     * therefore reaches code in another module only after that module is rebuilt. The names mix
     * UPPER_SNAKE and PascalCase forms, but both kinds are plain strings and behave the same. When
     * searching for a key, search by value as well as by name, since for example
     * USER_ORDER_COMPLAIN holds "UserOrderRepresentation".
     */
    companion object{

        /**
         * 新增
         */
        //用户设置-青少年模式状态
        const val UserAdolescentModeStatus="UserAdolescentModeStatus"
        //-用户设置-青少年模式更新确认
        const val UserAdolescentModeUpdate="UserAdolescentModeUpdate"
        // 青少年模式密码验证
        const val AdolescentModePasswordCheck="AdolescentModePasswordCheck"
        //青少年模式密码忘记
        const val  AdolescentModePasswordForget="AdolescentModePasswordForget"

        //用户-获取广告信息
        const val AD_INFO="AdInfo"

        /**
         * 用户
         */
        //用户-微信授权
        const val USER_AUTH_WX = "UserAuthWx"
        //用户-修改个人信息
        const val  USERINFO_EDIT = "UserInfoEdit"
        //用户-他人信息
        const val USERINFO_OTHER = "UserInfoOther"
        //用户-IM 签名刷新
        const val REFRESH_USERIM_SIGN = "RefreshUserImSign"
        //用户-RTC 签名刷新
        const val  REFRESH_USER_RTC_SIGN = "RefreshUserRtcSign"

        //用户-头像装扮列表
        const val DressUpList = "DressUpList"

        //用户-更新头像气泡装扮
        const val UserDressUpUpdate = "UserDressUpUpdate"


        //用户-关注
        const val USER_ATTENTION = "UserAttention"
        //用户-取消关注
        const val USER_ATTENTION_CANCEL = "UserAttentionCancel"
        //用户-我的关注列表
        const val USER_ATTENTION_LIST = "UserAttentionList"
        //用户-我的粉丝列表
        const val USER_FANS_LIST = "UserFansList"
        //-用户-动态评论
        const val   USER_DYNAMIC_COMMENT = "UserDynamicComment"
        //用户-我的评论列表
        const val   USER_DYNAMIC_COMMENTLIST = "UserDynamicCommentList"

        //用户-订单评价
        const val USER_ORDER_EVALUATION = "UserOrderEvaluation"
        //用户-订单支付
        const val USER_ORDER_PAY = "UserOrderPay"
        //用户-登出
        const val USER_LOGOUT = "UserLogout"
        //用户-我的黑名单列表
        const val USER_BLOCK_LIST = "UserBlockList"
        //用户-加入黑名单
        const val USER_BLOCK = "UserBlock"
        //用户-解除黑名单
        const val USER_BLOCK_CANCEL = "UserBlockCancel"
        //用户-绑定微信
        const val USER_BINDWX = "UserBindWx"
        //用户-举报
        const val USER_REPORT = "UserReport"
        //用户-反馈
        const val USER_FEEDBACK = "UserFeedback"
        //用户-我的礼物墙
        const val USER_GIFT_BOARD = "UserGiftBoard"
        //用户-我的排名
        const val USER_GUARD_LIST = "UserOrderRank"
        //用户-等级中心
        const val USER_LEVEL_CENTER = "UserLevelCenter"
        //用户-消息列表
        const val USER_MSG_LIST = "UserMsgList"
        //用户-未读消息数
        const val USER_UNREAD_MSG_COUNT = "UserUnreadMsgCount"
        //选择陪玩
        const val SELECT_PLAYER = "SelectPlayer"
        //房间举报
        const val ROOM_REPORT = "RoomReport"
        //用户-热门搜索及搜索
        const val GLOBAL_SEARCH = "GlobalSearch"
        //财富榜
        const val RICH_RANKING = "RichRanking"
        //礼物榜
        const val GIFT_RANKING = "GiftRanking"
        //热度榜
        const val HOT_RANKING = "HotRanking"
        //用户-最新访客
        const val USER_VISITOR_LIST = "UserVisitorList"
        //登录成功/创建用户
        const val USER_LOGIN = "UserLogin"
        //找回密码提交接口
        const val USER_FIND_PASS_SUBMIT = "UserFindPassSubmit"
        //验证码登录提交接口
        const val USER_VERIFY_LOGIN_SUBMIT = "UserVerifyLoginSubmit"
        //验证码登录发送短信
        const val USER_LOGIN_SEND_SMS = "UserVerifyLoginSendSms"
        //注册发送验证码
        const val USER_SEND_SMS = "UserRegisterSendSms"
        //找回密码验证身份接口
        const val USER_FIND_PASS_SEND_SMS = "UserFindPassSendSms"
        //找回密码发送短信
        const val UserFindPassSendSms = "UserFindPassSendSms"
        //找回密码初始化密码接口
        const val USER_INIT_PASS = "UserInitPass"
        ///user/my获取用户基本信息
        const val USER_INFO_BASE = "UserInfoBase"
        //获取用户订单列表
        const val USER_ORDER_LIST = "UserOrderList"
        //用户投诉
        const val USER_ORDER_COMPLAIN = "UserOrderRepresentation"
        //发送接单人员列表
        const val SEND_ORDER_LIST = "SendOrderList"
        //IM签名
        const val USER_IM_SIGN = "UserImSign"
        //游戏接口
        const val GAME_INFO = "GameInfo"
        //推荐段位
        const val RECOMMEND_GAME_INFO = "RecommendGameInfo"
        //用户段位信息
        const val PLAYER_GAME_INFO = "PlayerGameInfo"
        //分类段位
        const val GAME_LEVEL = "GameLevel"
        //- 推荐陪玩/猜你喜欢
        const val RECOMMEND_PLAYER = "RecommendPlayer"
        //- 搜索陪玩列表
        const val PLAYER_LIST = "PlayerSearchList"
        //陪玩筛选
        const val PLAYER_FILTER = "PlayerFilter"
        //玩家信息接口
        const val PLAYER_ENTERING = "PlayerEntering"
        //玩家基础资料接口
        const val PLAYER_ENTERING_BASE = "PlayerEnteringBase"
        //玩家实名认证接口
        const val PLAYER_ENTERING_REAL = "PlayerEnteringReal"
        //用户充值通道
        const val RECHARGE_CHANNEL = "RechargeChannel"
        //礼物列表
        const val GET_GIFT_LIST = "GiftList"
        //用户礼物发送
        const val USER_GIFT_SEND = "UserGiftSend"
        //用户礼物列表
        const val USER_GIFT_LIST = "UserGiftList"
        //获取聊天室列表
        const val CHAT_ROOM_LIST = "ChatroomList"
        //推荐聊天室
        const val RECOMMEND_CHAT_ROOM = "RecommendChatroom"
        //获取聊天室类型
        const val GET_CHAT_ROOM_TYPE = "GetChatroomType"
        //获取房间信息
        const val GET_ROOM_INFO = "GetRoomInfo"
        //聊天室成员列表
        const val GET_MEMBER_LIST = "GetMemberList"
        //用户充值
        const val RECHARGE_POINT = "UserPointCouponRecharge"

        //陪玩员陪玩行为配置
        const val PLAYER_ORDER_MODE = "PlayerOrdersMode"
        //收藏房间
        const val USER_COLLECT_ROOM = "UserCollectRoom"
        //取消收藏房间
        const val USER_COLLECT_ROOM_CANCEL = "UserCollectRoomCancel"
        //语聊房举报原因列表
        const val REPORT_REASON_LIST = "ReportReasonList"
        //全局搜索历史记录
        const val GLOBAL_SEARCH_HISTORY = "GlobalSearchHistory"
        //删除历史搜索记录
        const val DELETE_GLOBAL_SEARCH_HISTORY = "DeleteGlobalSearchHistory"
        //能力验证玩家列表
        const val ABILITY_EVALUATION_LISt = "AbilityEvaluationList"
        //用户申请能力验证项目
        const val PLAYER_ABILITY_SERVICE = "PlayerAbilityService"
        //快捷接单设置
        const val USER_QUICK_ORDER_SETTING = "UserQuickOrderSettings"
        //快捷接单设置更新
        const val QUICK_ORDER_SETTING_UPDATE = "QuickOrderSettingsUpdate"
        //闪电接单列表
        const val QUICK_ORDER_LIST = "QuickOrderList"
        //闪电下单陪玩列表
        const val QUICK_ORDER_PLAYERLIST = "QuickOrderPlayerList"
        //闪电下单申请
        const val QUICK_ORDER_APPLY = "QuickOrderApply"
        //闪电下单
        const val QUICK_ORDER = "QuickOrder"
        //用户钻石充值
        const val RECHARGE_MASONRY = "UserMasonryRecharge"
        //用户优惠券
        const val USER_COUPON = "UserCoupon"
        //用户账户
        const val USER_ACCOUNT = "UserAccount"
        //用户账户记录
        const val USER_ACCOUNT_RECORD = "UserAccountRecord"
        //限时优惠
        const val USER_DISCOUNT_LIST = "DiscountList"
        //积分兑换钻石
        const val USER_POINT_COUPON_EXCHANGE = "UserPointCouponExchange"
        //用户房间拥有权限
        const val ROOM_PERMISSIONS = "RoomPermissions"

        //房间成员榜单(财富榜+魅力榜)
        const val ROOM_MEMBER_RANk="RoomMemberRank"
        //官方消息列表
        const val OFFICIAL_MSG_LIST="OfficialMsgList"
        //房间车队列表
        const val ROOM_FLEET_LIST="RoomFleetList"
        //动态广场列表
        const val DYNAMIC_SQUARE="DynamicSquare"
        //动态详情
        const val DYNAMIC_DETAIL = "DynamicDetail"

        //用户动态点赞列表
        const val USER_DYNAMIC_PRAISELIST="UserDynamicPraiseList"
        //用户动态点赞取消
        const val USER_DYNAMIC_PRAISE_CANCEL="UserDynamicPraiseCancel"
        //用户动态点赞
        const val USER_DYNAMIC_PRAISE="UserDynamicPraise"
        //用户动态删除
        const val USER_DYNAMIC_DEL="UserDynamicDel"
        //发布-用户动态
        const val USER_DYNAMIC = "UserDynamic"

        //获取用户动态
        const val USER_DYNAMIC_LIST = "UserDynamicList"



        /**
         * The value spells the constant's words in PascalCase, a pattern many entries here follow;
         * renaming the Kotlin constant leaves the string sent to callers unchanged.
         */
        const val USER_PLAYER_ORDER_DETAIL = "UserPlayerOrderDetail"   //获取陪玩订单详情
        /**
         * These three share the PlayerAbility prefix with PLAYER_ABILITY_SERVICE above, but
         * nothing in code groups them; each is an independent key.
         */
        const val PLAYER_ABILITY_DETAIL = "PlayerAbilityDetail"   //能力验证玩法详情
        const val PLAYER_ABILITY_ENTERING = "PlayerAbilityEntering"   //能力验证录入
        const val PLAYER_ABILITY_LIST = "PlayerAbilityList"   //能力验证项目列表
        /**
         * Like every entry here, this is a bare string with no parameters attached; any data for
         * the operation has to be supplied by the caller alongside the key.
         */
        const val OPEN_GOLD_GUARD="OpenGoldGuard"//开通金卡守护
        const val JOIN_COMPERE_GUARD="JoinCompereGuard"//加入主持守护
        /**
         * Shares the UserPlayerOrder prefix with USER_PLAYER_ORDER_DETAIL, pairing a read key with
         * this update key by naming only.
         */
        const val USER_PLAYER_ORDER_UPDATE = "UserPlayerOrderUpdate"//订单
        /**
         * The value uses "Complain", whereas the earlier complaint key USER_ORDER_COMPLAIN holds
         * "UserOrderRepresentation". A search of values for "Complain" finds only this one.
         */
        const val ORDER_COMPLAIN_DETAIL = "OrderComplainDetail"//投诉详情
    }
}
