/*
 * String names for handler actions, each tied to the action described in its trailing comment:
 * post, activity and community lists, web views with or without a navigation bar, login, a
 * navigation-bar button, Alipay and WeChat payment, map, sharing, location and completing the user
 * profile. A lookup by name matches only the exact spelling.
 */
package com.allevio.module_common_business.config;

public class HandlerConfig {

    public static final String HANDLER_CALL_TO_POSTLIST = "callToPostList";  //跳转帖子列表
    public static final String HANDLER_CALL_PUSH_WEBVIEW_WITHOUT_NAV = "callPushWebViewWithoutNav";  //弹出webview并隐藏导航栏
    public static final String HANDLER_LOGIN = "callAppLogin"; //登录入口
    public static final String HANDLER_CALL_NAVBAR_RIGHT = "callToNavBarRight"; // 导航栏右边按钮名称
    public static final String HANDLER_CALL_ALIPAY = "callAliPay"; //支付宝
    public static final String HANDLER_CALL_COMMUNITY_HOME = "callToCommunityHome";  //广场回调
    public static final String HANDLER_CALL_AMAP = "callGaoDeMap";  //高德地图
    public static final String HANDLER_POP_APP_WEBPAGE = "popAppWebPage"; //弹窗-弹出webview,全局跳转
    public static final String HANDLER_CALL_SHARE = "callAppShare"; //分享功能
    public static final String HANDLER_CALL_WECHAT_PAY = "callWeiXinPay"; //微信支付
    public static final String HANDLER_GET_APP_LOCATION = "getAppLocation"; //获取app当前的坐标信息
    public static final String HANDLER_CALL_TO_COMPLETE = "callToPerfectUserInfo";   //跳转完善个人信息
    public static final String HANDLER_CALL_PUSH_WEBVIEW = "callPushWebView"; //回调跳转原生跳转h5内容界面
    public static final String HANDLER_CALL_TO_ACTIVITYLIST = "callToActivityList"; //跳转活动列表界面
}
