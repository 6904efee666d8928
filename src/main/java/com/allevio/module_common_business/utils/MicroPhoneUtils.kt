/*
 * Probes whether the microphone can be opened right now by creating a short-lived AudioRecord,
 * starting it and checking its state before releasing it.
 */
package com.allevio.module_common_business.utils

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

object MicroPhoneUtils {


    /**
     * 检测麦克风使用情况
     */
    fun validateMicAvailability(): Boolean {
        var available = true
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_DEFAULT, 44100
        )
        try {
            // A fresh recorder should report STOPPED. Any other state counts as unavailable.
            if (record.recordingState != AudioRecord.RECORDSTATE_STOPPED) {
                available = false
            }
            record.startRecording()
            // If recording did not actually begin, another client likely holds the mic.
            if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                record.stop()
                available = false
            }
            record.stop()
        } catch (e: IllegalStateException) {
            available = false
        } finally {
            // Runs on every path so the recorder never outlives the check.
            record.release()
        }
        return available
    }



}
