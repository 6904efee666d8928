// Stands in for Agora RTC 3.x RtcEngine: no audio; it keeps the channel, role and mute state, checks
// the token (stub.RtcToken) and answers joins, leaves and role changes on the handler (main thread).
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.tencent.imsdk.stub.ImSign;
import io.agora.rtc.stub.RtcToken;
import java.util.function.Consumer;

public class RtcEngine {
    private static RtcEngine instance;
    private final Context app;
    private IRtcEngineEventHandler handler;
    private String channel;
    private long joinedAt;
    private int role = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE;
    private boolean localAudioMuted, speakerphone = true;

    private RtcEngine(Context app) { this.app = app; }

    /** One engine per application until destroy(). */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.isEmpty()) throw new Exception("RtcEngine needs a context and an app id");
        if (instance == null || instance.app != context.getApplicationContext()) instance = new RtcEngine(context.getApplicationContext());
        instance.handler = handler;
        return instance;
    }

    public static synchronized void destroy() { instance = null; }

    public int setChannelProfile(int profile) { return profile < 0 || profile > 2 ? -Constants.ERR_INVALID_ARGUMENT : 0; }

    /** 1 broadcaster, 2 audience; a change inside a channel is reported by onClientRoleChanged. */
    public synchronized int setClientRole(int newRole) {
        if (newRole != IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER && newRole != IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        int old = role;
        role = newRole;
        if (channel != null && old != newRole) post(h -> h.onClientRoleChanged(old, newRole));
        return 0;
    }

    public int getClientRole() { return role; }

    public int adjustRecordingSignalVolume(int volume) { return volume < 0 || volume > 400 ? -Constants.ERR_INVALID_ARGUMENT : 0; }

    public int setAudioProfile(int profile, int scenario) { return 0; }

    public int setLogFile(String filePath) { return 0; }

    /**
     * No onAudioVolumeIndication is ever posted here, unlike Agora, which reports speakers every
     * interval ms when interval is positive.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) { return 0; }

    public int enableWebSdkInteroperability(boolean enabled) { return 0; }

    /** Returns -ERR_JOIN_CHANNEL_REJECTED while in a channel; a bad or expired token is answered by onError. */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) return -Constants.ERR_INVALID_ARGUMENT;
        if (channel != null) return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        int check = RtcToken.check(token, channelName, optionalUid);
        if (check != 0) {
            int err = check == ImSign.EXPIRED ? Constants.ERR_TOKEN_EXPIRED : Constants.ERR_INVALID_TOKEN;
            post(h -> h.onError(err));
            return 0;
        }
        channel = channelName;
        joinedAt = SystemClock.elapsedRealtime();
        // The uid is passed back as given, even 0, and elapsed is 0 here, whereas Agora assigns a
        // uid when given 0 and reports the milliseconds taken to join.
        post(h -> h.onJoinChannelSuccess(channelName, optionalUid, 0));
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) return 0;
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        channel = null;
        post(h -> h.onLeaveChannel(stats));
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public boolean isLocalAudioMuted() { return localAudioMuted; }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() { return speakerphone; }

    private void post(Consumer<IRtcEngineEventHandler> c) {
        IRtcEngineEventHandler h = handler;
        if (h != null) new Handler(Looper.getMainLooper()).post(() -> c.accept(h));
    }
}
