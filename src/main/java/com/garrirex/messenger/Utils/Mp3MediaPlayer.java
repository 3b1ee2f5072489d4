/*
 * A MediaPlayer subclass for a single audio URL, with pause and resume. play resumes a paused
 * track with start. Otherwise it resets the player, sets the URL as data source and prepares it
 * synchronously, without calling start itself. initListener stores the prepared and completion
 * listeners and registers them on the player. A failed load is reported through the completion
 * listener.
 */
package com.garrirex.messenger.Utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.garrirex.messenger.R;

import java.io.IOException;

public class Mp3MediaPlayer extends MediaPlayer {

    public static final String TAG = Mp3MediaPlayer.class.getSimpleName();

    private String url = "";
    /**
     * True only between pausing a playing track and the next play call; it decides whether play
     * resumes or reloads.
     */
    private boolean isPause = false;
    private Context context;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public Mp3MediaPlayer(Context context, String url) {

        this.url = url;
        this.context = context;
        this.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void initListener(OnPreparedListener onPreparedListener, OnCompletionListener onCompletionListener) {
        this.onPreparedListener = onPreparedListener;
        this.onCompletionListener = onCompletionListener;
        this.setOnPreparedListener(onPreparedListener);
        this.setOnCompletionListener(onCompletionListener);
    }

    public void play() {

        if (!TextUtils.isEmpty(url)) {

            if (isPause) {
                isPause = false;
                this.start();
            } else {
                try {
                    // reset returns the player to the idle state, so setDataSource is allowed even
                    // after an earlier track or an error.
                    this.reset();
                    this.setDataSource(url);
                    this.prepare();
                } catch (IOException e) {
                    android.util.Log.e(TAG, "error: " + e.getMessage(), e);
                    // A load failure is reported as a completion, so the caller's end-of-playback
                    // handling also runs for a URL that could not be loaded.
                    if (onCompletionListener != null) {
                        // Posted, so it runs after the caller has finished handling the tap.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                onCompletionListener.onCompletion(Mp3MediaPlayer.this);
                            }
                        });
                    }
                }
            }

        } else {

            // An empty URL shows the "record too short" toast instead of playing anything.
            Toast.makeText(context, R.string.chat_record_too_short, Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void pause() {

        // Calling pause when nothing is playing does nothing and leaves isPause false, so the next
        // play reloads the track from the start.
        if (this.isPlaying()) {
            isPause = true;
            super.pause();
        }

    }
}
