package com.allevio.module_common_business.utils;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.allevio.module_common_business.config.CommonConfig;

import java.io.File;
import java.util.HashMap;

/**
 * The app's one voice player and recorder (voice intros). path is the current voice file or URL
 * and duration its length in ms; a recording sets both.
 */
public class KaiAudioPlayer {

    public static final KaiAudioPlayer instance = new KaiAudioPlayer();
    private static final int MAX_RECORD_MS = 15000;

    private MediaPlayer player;
    private MediaRecorder recorder;
    private Callback recordCallback;
    private long recordStart;
    private String path;
    private int duration;

    public static KaiAudioPlayer getInstance() {
        return instance;
    }

    public String getPath() {
        return path;
    }

    /**
     * Sets the voice and reads its length; an unreadable source gives 0.
     */
    public void setPath(String path) {
        this.path = path;
        duration = 0;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            if (path.startsWith("http")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (length != null) {
                duration = Integer.parseInt(length);
            }
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public int getDuration() {
        return duration;
    }

    /**
     * True from startPlay until the playback ends or is stopped.
     */
    public boolean isPlaying() {
        return player != null;
    }

    /**
     * Plays a file or URL, stopping any playback before; callback gets true at the end, false if it
     * can't be played.
     */
    public void startPlay(String source, final Callback callback) {
        stopPlay();
        player = new MediaPlayer();
        try {
            player.setDataSource(source);
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> {
                stopPlay();
                callback.onCompletion(true);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                stopPlay();
                callback.onCompletion(false);
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlay();
            callback.onCompletion(false);
        }
    }

    public void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Records from the microphone into a new file under RECORD_DIR, for at most 15 s. callback is
     * called when the recording ends (stopRecord or the limit): true with path and duration set,
     * false if nothing usable was recorded.
     */
    public void startRecord(Callback callback) {
        stopPlay();
        releaseRecorder();
        File dir = new File(CommonConfig.Companion.getRECORD_DIR());
        dir.mkdirs();
        String file = new File(dir, System.currentTimeMillis() + ".aac").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file);
            recorder.setMaxDuration(MAX_RECORD_MS);
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecord();
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            callback.onCompletion(false);
            return;
        }
        path = file;
        duration = 0;
        recordStart = SystemClock.elapsedRealtime();
        recordCallback = callback;
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() has no data and throws
            ok = false;
        }
        duration = ok ? (int) (SystemClock.elapsedRealtime() - recordStart) : 0;
        releaseRecorder();
        Callback callback = recordCallback;
        recordCallback = null;
        if (callback != null) {
            callback.onCompletion(ok);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public interface Callback {
        void onCompletion(Boolean success);
    }
}
