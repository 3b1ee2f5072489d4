package com.garrirex.messenger.Manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garrirex.messenger.Utils.Mp3Recorder;

import java.io.File;

/**
 * Records voice messages to MP3 files in the cache directory, one file per take. A take stopped
 * with keepFile reports its encoding result; a discarded take reports false and loses its file.
 */
public class MediaRecorderManager {

    public static final String TAG = MediaRecorderManager.class.getSimpleName();

    private final Context context;
    // Asks for RECORD_AUDIO with this code when it is missing
    private final int requestCode;
    private Mp3Recorder recorder;
    private File recordFile;

    public MediaRecorderManager(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    public void startRecord(final Mp3Recorder.OnMP3StreamResultListener listener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
            }
            return;
        }
        recordFile = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".mp3");
        recorder = new Mp3Recorder(recordFile);
        recorder.start(listener);
    }

    public void stopRecord(boolean keepFile) {
        if (isRecording()) recorder.stop(keepFile);
    }

    public File getRecordFile() {
        return recordFile;
    }

    /**
     * Deletes the file of the last take (already uploaded or discarded).
     */
    public void resetFile() {
        if (recordFile != null) recordFile.delete();
        recordFile = null;
    }
}
