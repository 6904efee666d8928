// Stand-in for an Agora RTC token: an IM-style signature (ImSign) of "rtc:<channel>:<uid>", made here
// for the backend stand-in (channelKey) and checked by the RtcEngine stand-in at joinChannel.
package io.agora.rtc.stub;

import com.tencent.imsdk.stub.ImSign;

public final class RtcToken {
    private RtcToken() {}

    public static String build(String channel, int uid) { return ImSign.sign(subject(channel, uid)); }

    public static String build(String channel, int uid, long expireAtMillis) { return ImSign.sign(subject(channel, uid), expireAtMillis); }

    /** 0 when valid, else ImSign.INVALID or ImSign.EXPIRED. */
    public static int check(String token, String channel, int uid) { return ImSign.check(subject(channel, uid), token); }

    private static String subject(String channel, int uid) { return "rtc:" + channel + ":" + (uid & 0xFFFFFFFFL); }
}
