/*
 * Records a skill's voice introduction under Robolectric, with ShadowMicRecorder standing in for
 * MediaRecorder. openRecorder sets the frame and animation timing, grants or withholds the
 * microphone, opens the skill step for user 30012 and taps the voice row. hold sends a down event,
 * lets the given milliseconds of app time run, then sends an up event. On stop, the shadow writes
 * a 2048-byte file, which the app uploads as the skill's voice. The timing setup must come before
 * any screen opens.
 */
package com.allevio.module_common_business.auth

import android.Manifest
import android.animation.ValueAnimator
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.allevio.kaihei.AppHost
import com.allevio.kaihei.AppTest
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.RecordVoiceActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** Record a voice introduction for a skill: hold to record 5–15 s, save, and it goes with the skill. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMicRecorder::class])
class RecordVoiceTest : AppTest() {

    @After
    fun zone() = Mine.close()

    private fun openRecorder(grant: Boolean = true): Pair<AuthSkillActivity, RecordVoiceActivity> {
        // Robolectric's vsync moves the clock on a frame for each layout; the 1 ms countdown would run the clock away.
        // With frames that take no time an animation would never end: animations end at once.
        ShadowChoreographer.setFrameDelay(Duration.ZERO)
        // A scale of 0 makes every ValueAnimator finish immediately.
        ValueAnimator.setDurationScale(0f)
        // With the permission granted beforehand, no request is shown. Without it, the
        // RxPermissions request fragment waits for the test to answer.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val skill = SkillAuthTest.openSkill("30012", "王者荣耀")
        skill.findViewById<View>(R.id.rl_voice).performClick()
        return skill to AppHost.runUntil(RecordVoiceActivity::class.java)
    }

    /** Holds the record button for ms of app time. */
    private fun hold(voice: RecordVoiceActivity, ms: Long) {
        val button = voice.findViewById<View>(R.id.btn_record_voice)
        // The up event reuses the down time, so both belong to one gesture. Its event time is read
        // after the run, so the press spans ms.
        val down = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        AppHost.run(ms)
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    private fun save(voice: RecordVoiceActivity) = voice.findViewById<View>(R.id.tv_common_top_right).performClick()

    @Test
    fun aSavedVoiceIsSubmittedWithTheSkill() {
        val (skill, voice) = openRecorder()
        // 6000 ms is shown as "6.0s".
        hold(voice, 6_000)
        assertEquals(View.VISIBLE, voice.findViewById<View>(R.id.rl_voice_play).visibility)
        assertEquals("6.0s", voice.findViewById<TextView>(R.id.img_voice_duration).text.toString())
        save(voice)
        AppHost.waitFor("uploaded") { voice.isFinishing }
        assertEquals("语音介绍上传成功!", AppHost.lastToast())
        // The saved voice address begins with the fake server's base URL, cut before "/app/".
        assertEquals(true, skill.radio.startsWith(AppHost.server.baseUrl().substringBefore("/app/")))

        SkillAuthTest.uploadPicture(skill)
        skill.findViewById<Button>(R.id.btn_confirm).performClick()
        AppHost.waitFor("submitted") { skill.isFinishing }
        val stored = AppHost.server.store.find("abilities", "uid", "30012")!!["voice"].asString
        assertEquals(skill.radio, stored)
        // 2048 is the size of the file that ShadowMicRecorder.stop writes.
        assertEquals(2048, OkHttpClient().newCall(Request.Builder().url(stored).build()).execute().body()!!.bytes().size)
    }

    @Test
    fun aVoiceShorterThanFiveSecondsIsNotKept() {
        val (skill, voice) = openRecorder()
        // At 3000 ms the recording is under the 5 s minimum, so it is dropped with a toast.
        hold(voice, 3_000)
        assertEquals("语音时长过短，至少要录到5s哦", AppHost.lastToast())
        assertEquals(View.GONE, voice.findViewById<View>(R.id.rl_voice_play).visibility)
        save(voice)
        AppHost.run(500)
        assertEquals(false, voice.isFinishing)
        // Nothing was saved, so the skill's voice stays empty.
        assertEquals("", skill.radio)
    }

    @Test
    fun recordingStopsAtFifteenSeconds() {
        val (_, voice) = openRecorder()
        // The hold lasts 20 s but the duration reads 15.0s. The shadow reports that the maximum
        // was reached once the recorder's max duration has passed.
        hold(voice, 20_000)
        assertEquals("15.0s", voice.findViewById<TextView>(R.id.img_voice_duration).text.toString())
    }

    @Test
    fun aDeniedMicrophoneIsExplained() {
        val (_, voice) = openRecorder(grant = false)
        // -1 is PackageManager.PERMISSION_DENIED.
        voice.fragmentManager.findFragmentByTag("RxPermissions")
            .onRequestPermissionsResult(42, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(-1))
        assertEquals("录音权限未开启,请到“权限管理”打开", AppHost.lastToast())
    }
}
