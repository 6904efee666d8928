/*
 * Receives Agora RTC engine callbacks for a chat activity and passes most of them to the UI thread
 * as runnables from BaseChatActivity. Mute changes go through a delayed timer instead. Leaving the
 * channel sets a flag that is checked together with the activity's socket-closed flag, and a
 * real-leave event is posted on the RxBus only when both flags are set.
 */
package com.allevio.module_chat_room.chatroom

import com.allevio.module_chat_room.chatroom.BaseChatActivity.*
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.config.EventConfig
import io.agora.rtc.IRtcEngineEventHandler
import java.util.Timer

internal class RtcEventHandler(private val activity: BaseChatActivity): IRtcEngineEventHandler() {
    /**
     * Daemon timer, so it does not keep the process alive; a single instance serves every mute
     * event from this handler.
     */
    private val muteTimer = Timer(true)
    override fun onUserOffline(uid: Int, reason: Int) {
        activity.runOnUiThread(UserOfflineRunnable(activity, uid, reason))
    }

    override fun onUserMuteAudio(uid: Int, muted: Boolean) {
        // Each mute change schedules a task on the shared timer; it runs 1500 ms later on that
        // timer's thread, not the UI thread.
        muteTimer.schedule(MuteTimerTask(activity, uid, muted), 1500)
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        LogUtil.d(activity.LOG_TAG, "join voice room success")
        activity.muteMicroPhone()
        activity.setJoinVoiceRoomSuccess(true)
    }

    override fun onLeaveChannel(stats: RtcStats?) {
        super.onLeaveChannel(stats)
        LogUtil.d(activity.LOG_TAG, "leave voice room success")
        activity.isChannelRealLeaved = true
        // The event is posted only when both flags are true; if the socket flag is still false,
        // nothing is posted here. Clearing both flags afterwards lets the next leave and close
        // pair post again.
        if (activity.isChannelRealLeaved && activity.isSocketRealClosed) {
            RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_REAL_LEAVE_CHANNEL))
            activity.isChannelRealLeaved = false
            activity.isSocketRealClosed = false
        }
    }
    override fun onAudioVolumeIndication(speakers: Array<out AudioVolumeInfo>?, totalVolume: Int) {
        super.onAudioVolumeIndication(speakers, totalVolume)
        activity.runOnUiThread(AudioVolumeRunnable(activity, speakers))
    }

    override fun onMicrophoneEnabled(enabled: Boolean) {
        activity.runOnUiThread(MicrophoneEnabledRunnable(activity, enabled))
    }

    override fun onClientRoleChanged(oldRole: Int, newRole: Int) {
        activity.runOnUiThread(ClientRoleChangedRunnable(activity, oldRole, newRole))
    }

    override fun onError(err: Int) {
        activity.runOnUiThread(ErrorRunnable(activity, err))
    }
}
