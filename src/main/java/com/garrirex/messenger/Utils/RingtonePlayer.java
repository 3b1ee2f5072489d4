/*
 * Wraps one looping MediaPlayer that plays a bundled raw ringtone, using three flags to track
 * preparation. playRingtonePlayer can resume a prepared player, or record a play request while
 * preparation is running. Otherwise it sets the stream for the caller role and starts an
 * asynchronous prepare. stopRingtonePlayer pauses playback or cancels that pending request, and
 * releaseRingtonePlayer frees the player and clears the field.
 */
package com.garrirex.messenger.Utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.garrirex.messenger.Module.CallerRole;
import com.garrirex.messenger.R;

import java.io.IOException;

/**
 * Loops the bundled ringtone. Playback begins in onPrepared, or in playRingtonePlayer when resuming a prepared player.
 */
public class RingtonePlayer {
    private static final String TAG = RingtonePlayer.class.getSimpleName();
    boolean isPrepared = false;
    /**
     * isPreparing is true from prepareAsync until onPrepared. playWhenPrepared is what onPrepared
     * reads to decide whether to start.
     */
    private boolean isPreparing = false;
    private boolean playWhenPrepared = false;

    private MediaPlayer mediaPlayer;

    public RingtonePlayer(Context context) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        // isPrepared becomes true only here, once an asynchronous prepare has completed, and
        // playback starts in the same step unless a stop was requested meanwhile.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(TAG, "onPrepared()");
                isPrepared = true;
                isPreparing = false;
                if (playWhenPrepared) {
                    mp.start();
                }
            }
        });

        // get rawResource & setup mediaPlayer
        Resources resources = context.getResources();
        AssetFileDescriptor afd = null;
        try {
            // If opening or reading the resource throws IOException, the error is printed and the
            // player is left without a data source.
            afd = resources.openRawResourceFd(R.raw.logo_music_ringtone);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playRingtonePlayer(CallerRole callerRole) {
        if (isPreparing) {
            playWhenPrepared = true;
            return;
        }
        if (isPrepared && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            return;
        }
        // A prepared, paused player was resumed above, so these clauses return only while it is
        // playing. Only an unprepared player goes on to prepareAsync.
        if (!(!isPrepared || mediaPlayer == null || mediaPlayer.isPlaying())
                || (isPrepared && mediaPlayer != null && mediaPlayer.isPlaying())) {
            Log.d(TAG, "playRingtonePlayer() return");
            return;
        }

        // When the role is Caller, the player uses music content attributes on Lollipop and later,
        // and the ring stream before that. Every other role uses the ring stream. This is set only
        // on the way to prepareAsync.
        if (callerRole == CallerRole.Caller) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attrs = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                mediaPlayer.setAudioAttributes(attrs);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            }
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        }
        isPrepared = false;
        isPreparing = true;
        playWhenPrepared = true;

        Log.d(TAG, "prepareAsync()");
        mediaPlayer.prepareAsync();
    }

    /**
     * While preparing, clearing playWhenPrepared is enough, because onPrepared then leaves the
     * player silent. Otherwise a playing player is paused rather than stopped, so a later
     * playRingtonePlayer resumes it with start and no new prepare. After release the null field
     * makes this return early.
     */
    public void stopRingtonePlayer() {
        if (isPreparing) {
            playWhenPrepared = false;
            return;
        }
        if (mediaPlayer == null || (isPrepared && !mediaPlayer.isPlaying())) {
            Log.d(TAG, "stopRingtonePlayer() return");
            return;
        }

        mediaPlayer.pause();
    }


    public void releaseRingtonePlayer() {
        Log.d(TAG, "releaseRingtonePlayer");
        try {
            // stop sits in its own try, so a failure there still lets reset and release run.
            mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
