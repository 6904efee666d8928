/*
 * Replaces MediaRecorder under Robolectric, so that recording behaves as on a device. start posts
 * a maximum-duration info callback to the main looper after the recorder's max duration. stop
 * writes a 2048-byte file of zeros to the output path.
 */
package com.allevio.module_common_business.auth;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/** The microphone, as a device records: the file is written when recording stops, which it does by itself at the maximum duration. */
@Implements(MediaRecorder.class)
public class ShadowMicRecorder extends ShadowMediaRecorder {
    /**
     * This is the real recorder, which is handed to the app's info listener.
     */
    @RealObject
    private MediaRecorder recorder;

    @Implementation
    @Override
    protected void start() {
        super.start();
        // A callback is scheduled only when the app set a positive max duration and registered an
        // info listener.
        if (getMaxDuration() > 0 && getInfoListener() != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // A recording already stopped by the user gets no late callback.
                if (getState() == STATE_RECORDING) {
                    getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
                }
            }, getMaxDuration());
        }
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(new byte[2048]);
        } catch (IOException e) {
            // MediaRecorder.stop declares no IOException, so the failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
