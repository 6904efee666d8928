// Stands in for WeChat's sign-in service: the account signed in to WeChat on this device, the
// one-time codes it gives apps that ask to sign in, and the code -> access token exchange that
// an app's backend (here the backend stand-in) makes.
package com.tencent.mm.stub;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class WeChat {
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static String account;

    private WeChat() {}

    /** The WeChat account (its openId) signed in on this device; null: none. */
    public static synchronized void signIn(String openId) {
        account = openId;
    }

    /** A new one-time code for the signed-in account, or null when none is signed in. */
    public static synchronized String authorize() {
        if (account == null) return null;
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, account);
        return code;
    }

    /** {accessToken, openId} for a code, once; null for an unknown or used code. */
    public static synchronized String[] exchange(String code) {
        String openId = code == null ? null : codes.remove(code);
        if (openId == null) return null;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, openId);
        return new String[]{token, openId};
    }

    /** Whether accessToken was issued for openId. */
    public static synchronized boolean owns(String accessToken, String openId) {
        return openId != null && openId.equals(tokens.get(accessToken));
    }

    public static synchronized void reset() {
        codes.clear();
        tokens.clear();
        account = null;
    }
}
