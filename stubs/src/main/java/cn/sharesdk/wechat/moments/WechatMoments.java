// Stands in for Mob ShareSDK (cn.sharesdk.wechat.moments.WechatMoments).
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
