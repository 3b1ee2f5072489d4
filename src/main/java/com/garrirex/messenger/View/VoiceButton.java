/*
 * Wraps an inflated play/stop button and a time label into one view that plays a voice clip
 * through Mp3MediaPlayer. One of the initVoice overloads must run before the first click, because
 * onClick uses the player they create. Each click toggles isPlay and either starts playback plus a
 * once-a-second label refresh posted on mHandler, or pauses and cancels that refresh. The player's
 * onPrepared callback starts playback and fixes the clip length in duration. Its onCompletion
 * callback resets the player, restores the label and clears the refresh.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrirex.messenger.Module.Schedule;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.Mp3MediaPlayer;
import com.garrirex.messenger.Utils.TimeDateFormat;

public class VoiceButton extends LinearLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    public static final String TAG = VoiceButton.class.getSimpleName();
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the view, so
     * countDownRunnable's label updates run on that thread.
     */
    private Handler mHandler = new Handler();
    private TextView tvVoiceTime;
    private ImageButton imgBtnPlay;
    private Mp3MediaPlayer mediaPlayer;
    private String path;
    /**
     * Flipped by every click and forced back to false when playback completes.
     */
    private boolean isPlay;
    /**
     * Stays null when the view was set up with a path, which makes onCompletion fall back to a
     * zero duration.
     */
    private Schedule schedule;
    /**
     * Clip length in milliseconds; 0 means unknown, so the label counts elapsed time up instead of
     * remaining time down.
     */
    private int duration = 0;
    private Context context;

    public VoiceButton(Context context) {
        super(context);
        this.context = context;
        // Attaching the layout to this view is what lets initView find the button and label by id;
        // all three constructors do it the same way.
        LayoutInflater.from(context).inflate(R.layout.view_btn_voice, this, true);
        initView();
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_btn_voice, this, true);
        initView();
    }

    public VoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_btn_voice, this, true);
        initView();
    }

    /**
     * voice is in seconds, so voice 5 gives duration 5000 ms; title is passed to the player where
     * the other overload passes a file path.
     */
    public void initVoice(Schedule schedule) {
        this.schedule = schedule;
        duration = schedule.voice * 1000;
        tvVoiceTime.setText(TimeDateFormat.getCountDownTime(duration));
        mediaPlayer = new Mp3MediaPlayer(this.context, schedule.title);
        mediaPlayer.initListener(this, this);
    }

    /**
     * Leaves duration and the label as they were until onPrepared supplies a real length.
     */
    public void initVoice(String path) {
        this.path = path;
        mediaPlayer = new Mp3MediaPlayer(this.context, path);
        mediaPlayer.initListener(this, this);
    }

    private void initView() {
        tvVoiceTime = findViewById(R.id.tv_voice_size);
        imgBtnPlay = findViewById(R.id.img_voice_play);
        Drawable mDrawable = getResources().getDrawable(R.drawable.icon_voice_play);
        imgBtnPlay.setImageDrawable(mDrawable);

        setOnClickListener(this);
        imgBtnPlay.setOnClickListener(this);
        isPlay = false;
    }

    @Override
    public void onClick(View v) {
        // The flag flips before branching, so the first click plays and the second pauses.
        isPlay = !isPlay;
        if (isPlay) {
            mediaPlayer.play();
            imgBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_voice_stop));
            // The first refresh waits one second; after that the runnable reposts itself.
            mHandler.postDelayed(countDownRunnable, 1000L);
        }else {
            mediaPlayer.pause();
            imgBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_voice_play));
            // Without removing the callback, the self-reposting runnable would keep updating the
            // label while paused.
            mHandler.removeCallbacks(countDownRunnable);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isPlay = false;
        // reset() returns the MediaPlayer to its idle state, so the next play has to prepare it
        // again.
        mp.reset();
        if (schedule != null) {
            duration = schedule.voice * 1000;
        } else {
            duration = 0;
        }
        // A schedule clip shows its full length again, for example 5000 ms; a path clip shows
        // zero.
        tvVoiceTime.setText(TimeDateFormat.getMinSecondTime(duration));
        mHandler.removeCallbacks(countDownRunnable);
        imgBtnPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_voice_play));
    }

    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (duration > 0) {
                // With duration 5000 and position 2000, the label shows 3000 ms remaining.
                tvVoiceTime.setText(TimeDateFormat.getMinSecondTime(duration - mediaPlayer.getCurrentPosition()));
            } else {
                tvVoiceTime.setText(TimeDateFormat.getMinSecondTime(mediaPlayer.getCurrentPosition()));
            }
            // Keeps ticking every second until onClick or onCompletion removes the callback.
            mHandler.postDelayed(countDownRunnable, 1000L);
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        // getDuration can report -1 when no length is available, so only a positive value replaces
        // the schedule-based one.
        if (mp.getDuration() > 0) {
            duration = mp.getDuration();
        }
        mp.start();
        tvVoiceTime.setText(TimeDateFormat.getMinSecondTime(duration));
    }
}
