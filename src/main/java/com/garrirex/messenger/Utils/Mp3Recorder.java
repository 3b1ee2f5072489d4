/*
 * One background thread does both capture and encoding. start() builds the AudioRecord on the
 * caller's thread. The thread then reads PCM chunks, encodes each one and appends the MP3 bytes to
 * the file. The two volatile flags carry stop() to that thread, which sees them after its current
 * read.
 */
package com.garrirex.messenger.Utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Records the microphone with AudioRecord (16 kHz mono, 16-bit PCM) and encodes it to an MP3 file
 * while recording. The listener is told once, on the recording thread, whether the file was
 * written: after stop(true), or false after stop(false) (the file is then deleted) or a failure.
 */
public class Mp3Recorder {
    private static final String TAG = Mp3Recorder.class.getSimpleName();
    private static final int SAMPLE_RATE = 16000;
    private static final int BIT_RATE = 32;

    private final File file;
    private volatile boolean recording = false;
    private volatile boolean keepFile = true;

    public Mp3Recorder(File file) {
        this.file = file;
    }

    public boolean isRecording() {
        return recording;
    }

    public void start(final OnMP3StreamResultListener listener) {
        if (recording) return;
        // The buffer holds at least 0.2 s of audio. 16000 samples/s × 2 bytes is 32000 bytes/s,
        // and SAMPLE_RATE * 2 / 5 = 6400 bytes is used when the device minimum is smaller.
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, SAMPLE_RATE * 2 / 5));
        recording = true;
        keepFile = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                        BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
                // Each loop reads at most SAMPLE_RATE / 5 = 3200 bytes (1600 samples, 0.1 s), or
                // fewer if the encoder's PCM buffer is smaller.
                byte[] pcm = new byte[Math.min(encoder.getPCMBufferSize(), SAMPLE_RATE / 5)];
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                try (OutputStream out = new FileOutputStream(file)) {
                    audioRecord.startRecording();
                    while (recording) {
                        int read = audioRecord.read(pcm, 0, pcm.length);
                        // A negative read is an AudioRecord error code. Throwing leaves the loop
                        // through the catch, so the file is deleted and the listener gets false.
                        if (read < 0) throw new IllegalStateException("AudioRecord.read " + read);
                        out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
                    }
                    out.write(mp3, 0, encoder.encodeFinish(mp3));
                    // Reached only after stop() ends the loop. stop(false) still flushes the
                    // encoder, but the result then counts as failure and the file is deleted.
                    success = keepFile;
                } catch (Exception e) {
                    Log.e(TAG, "record: " + e);
                } finally {
                    // Cleared here as well, so isRecording() turns false after a read or file
                    // failure even without stop().
                    recording = false;
                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) audioRecord.stop();
                    audioRecord.release();
                    encoder.close();
                }
                if (!success) file.delete();
                listener.onEncodeResult(success);
            }
        }, TAG).start();
    }

    /**
     * Ends the recording; the encoder finishes the file on its thread.
     */
    public void stop(boolean keepFile) {
        this.keepFile = keepFile;
        recording = false;
    }

    public interface OnMP3StreamResultListener {
        void onEncodeResult(boolean success);
    }
}
