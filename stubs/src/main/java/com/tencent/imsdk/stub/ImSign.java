// Stand-in for Tencent IM's UserSig: "<expiry seconds>:<base64url HMAC-SHA256(secret, userId:expiry)>",
// made here for the backend stand-in and checked by the IM stand-in at login.
package com.tencent.imsdk.stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ImSign {
    /** Error codes of check(): the SDK's 'UserSig expired' and 'UserSig invalid'. */
    public static final int EXPIRED = 6206, INVALID = 70003;
    static final long VALIDITY_MS = 7L * 24 * 3600 * 1000;
    private static final byte[] SECRET = "kaihei-im-stand-in-secret".getBytes(StandardCharsets.UTF_8);

    private ImSign() {}

    public static String sign(String userId) {
        return sign(userId, System.currentTimeMillis() + VALIDITY_MS);
    }

    public static String sign(String userId, long expireAtMillis) {
        String expiry = Long.toString(expireAtMillis / 1000);
        return expiry + ":" + mac(userId + ":" + expiry);
    }

    public static boolean verify(String userId, String sig) {
        return check(userId, sig) == 0;
    }

    /** 0 when sig is userId's and unexpired, else INVALID or EXPIRED. */
    public static int check(String userId, String sig) {
        int colon = sig == null || userId == null ? -1 : sig.indexOf(':');
        if (colon <= 0) return INVALID;
        String expiry = sig.substring(0, colon);
        byte[] want = mac(userId + ":" + expiry).getBytes(StandardCharsets.UTF_8);
        if (!MessageDigest.isEqual(want, sig.substring(colon + 1).getBytes(StandardCharsets.UTF_8))) return INVALID;
        try {
            return Long.parseLong(expiry) * 1000 > System.currentTimeMillis() ? 0 : EXPIRED;
        } catch (NumberFormatException e) {
            return INVALID;
        }
    }

    private static String mac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
