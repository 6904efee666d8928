// Stands in for Mob ShareSDK OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Sharing to outside platforms is not rebuilt here: show() shares nothing and reports a cancel
 * for the chosen platform, as if the user had backed out.
 */
public class OnekeyShare {
    /** The action code ShareSDK gives a share. */
    private static final int ACTION_SHARE = 9;
    private String mPlatform;
    private PlatformActionListener mCallback;

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public void setSilent(boolean silent) {
    }

    public void show(Context context) {
        final PlatformActionListener callback = mCallback;
        final Platform platform = new Platform(mPlatform);
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onCancel(platform, ACTION_SHARE));
    }
}
