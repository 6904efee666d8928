// Stands in for the Tencent IM SDK's TIMUserStatusListener (session kicked off or signature expired).
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
