// Stands in for Agora RTC 3.x Constants (the error codes this stand-in reports).
package io.agora.rtc;

public class Constants {
    public static final int ERR_INVALID_ARGUMENT = 2;
    public static final int ERR_JOIN_CHANNEL_REJECTED = 17;
    public static final int ERR_TOKEN_EXPIRED = 109;
    public static final int ERR_INVALID_TOKEN = 110;
}
