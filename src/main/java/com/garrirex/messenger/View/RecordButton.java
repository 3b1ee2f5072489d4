/*
 * Hold-to-record voice control: start() shows the timer and cancel area and begins recording, and
 * stop(x, y) ends it. A clip of one second or less, or a release over the cancel icon, discards
 * the audio; otherwise the audio is kept for upload. Recorder calls and UI changes run as tasks on
 * mHandler, whose message codes drive the flow: START_RECORD starts the one-second ticker,
 * STOP_RECORD uploads the encoded file, and RESET_RECORD restores the idle view. After a stop,
 * both the encoder result and the upload response end in resetRecord, and outcomes reach the host
 * through OnRecordCallback.
 */
package com.garrirex.messenger.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garrirex.messenger.Api.ApiDefaultCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Manager.MediaRecorderManager;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.Mp3Recorder;

import org.json.JSONObject;

public class RecordButton extends RelativeLayout {

    public static final String TAG = RecordButton.class.getSimpleName();

    public static final int START_RECORD = 0;

    public static final int STOP_RECORD = 1;

    public static final int RESET_RECORD = 2;

    private ImageButton imgRecordButton;

    private ImageView imgRecordCancel;

    private LinearLayout llRecordCancel;

    private TextView tvRecordTime;

    private OnRecordCallback onRecordCallback;

    private ProgressDialog dialog;

    private MediaRecorderManager mediaRecorderManager;

    /**
     * Seconds shown by the timer, in milliseconds; it advances by 1000 per tick instead of reading
     * the clock, while the too-short check in stop compares startTime with the wall clock.
     */
    private long recordTime = 0;

    private long startTime = 0;

    private boolean isRecord = false;

    /**
     * Created on the thread that builds the view; running every step here keeps recorder and UI
     * calls in order, and removeCallbacksAndMessages(null) on it cancels the ticker and any
     * pending step at once.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case START_RECORD: {
                    mHandler.post(countDownRunnable);
                    break;
                }

                case STOP_RECORD: {
                    // Reached only after the encoder reports success, so getRecordFile holds the
                    // finished recording; the server reply comes back to mApiCallback.
                    ApiDefaultCallback.getInstance().postUploadVoice(getContext(), mediaRecorderManager.getRecordFile(), mApiCallback);
                    break;
                }

                case RESET_RECORD: {
                    initRecordTime();
                    break;
                }
            }
        }
    };

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject obj = (JSONObject) response;

            if (obj != null) {
                // A missing "success" key and a false value both report a failed recording and
                // reset the idle state.
                if(obj.has("success") && obj.optBoolean("success")) {
                    switch (requestCode) {
                        case ApiConstant.POST_UPLOAD_VOICE: // 语音上传
                            // A reply without a path still counts as success, so onRecordFinish
                            // can receive an empty string.
                            String downloadURL = obj.optString("path", "");

                            if (onRecordCallback != null) {
                                onRecordCallback.onRecordFinish(downloadURL);
                            }

                            mHandler.post(resetRecord);
                            break;
                    }
                } else {
                    if (onRecordCallback != null) {
                        onRecordCallback.onRecordFail();
                    }

                    mHandler.post(resetRecord);
                }
            }
        }

        @Override
        public void onFailure(int requestCode, Object error, Context context) {
            if (onRecordCallback != null) {
                onRecordCallback.onRecordFail();
            }

            mHandler.post(resetRecord);
        }
    };

    public interface OnRecordCallback {
        void onRecordFinish(String url);

        void onRecordFail();
    }

    public RecordButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_btn_record, this, true);
        initView();
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_btn_record, this, true);
        initView();
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_btn_record, this, true);
        initView();
    }

    private void initView() {
        dialog = new ProgressDialog(getContext(), R.style.NormalProgressBar);
        // The user cannot cancel the loading dialog, so it goes away only through initRecordTime.
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mediaRecorderManager = new MediaRecorderManager(getContext(), 1001);

        llRecordCancel = findViewById(R.id.ll_record_cancel);
        tvRecordTime = findViewById(R.id.tv_record_time);
        imgRecordCancel = findViewById(R.id.img_record_cancel);
        imgRecordButton = findViewById(R.id.img_btn_record);

        initRecordTime();
    }

    private void initRecordTime() {
        if (dialog != null && dialog.isShowing()) {
            // Dismissal errors are ignored so the rest of the reset still runs.
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }

        isRecord = false;
        recordTime = 0;

        llRecordCancel.setVisibility(INVISIBLE);
        tvRecordTime.setText("00:00");
        tvRecordTime.setVisibility(INVISIBLE);
        imgRecordButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_record_message_green));

        // Clearing the queue stops countDownRunnable, which would otherwise keep reposting itself
        // every second, and drops any step still queued when RESET_RECORD arrives.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 判断屏幕坐标 (x, y) 是否落在 View 的区域内
     * @param view
     * @param x
     * @param y
     * @return
     */
    public boolean isViewInBounds(View view, int x, int y) {
        Rect outRect = new Rect();
        int[] location = new int[2];
        // getDrawingRect gives the view's own bounds, starting at 0,0 when unscrolled; shifting by
        // the on-screen location converts them to screen coordinates, e.g. an 80x80 view at (100,
        // 500) becomes (100,500)-(180,580), which contains (120, 520). Rect.contains excludes the
        // right and bottom edges.
        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);
        return outRect.contains(x, y);
    }

    /**
     * 开始录音
     */
    public void start() {
        // Used only for the length check in stop; the displayed timer is counted separately.
        startTime = System.currentTimeMillis();
        isRecord = true;

        llRecordCancel.setVisibility(VISIBLE);
        tvRecordTime.setVisibility(VISIBLE);
        imgRecordButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording));

        // The recorder start is queued on the handler so it stays ordered with the stop and reset
        // steps posted later.
        mHandler.post(startRecord);
    }


    /**
     * 结束录音
     */
    public void stop(float x, float y) {
        long endTime = System.currentTimeMillis();
        long length = endTime - startTime;

        // Shown on every path. It is dismissed only by initRecordTime via RESET_RECORD, so on the
        // upload path it stays until the upload response arrives or encoding fails.
        dialog.show();
        isRecord = false;

        // Drops the ticker and any step still queued from start, so the timer freezes at its last
        // value.
        mHandler.removeCallbacksAndMessages(null);

        //录音时间过短
        if (length <= 1 * 1000) {
            // Clips of 1000 ms or less, e.g. a release after 800 ms, are discarded and reported as
            // failed, with the reset running 200 ms later.
            mHandler.post(stopRecordAndFileNotNeeded);
            mHandler.postDelayed(resetRecord, 200);

            if (onRecordCallback != null) {
                onRecordCallback.onRecordFail();
            }
        } else {
            // x and y must be screen coordinates, since isViewInBounds compares them with the
            // cancel icon's on-screen bounds; releasing over the icon discards the audio without a
            // callback.
            if (isViewInBounds(imgRecordCancel, (int) x, (int) y)) {
                mHandler.post(stopRecordAndFileNotNeeded);
                mHandler.post(resetRecord);
            } else {
                // Keeps the file; the encoder listener set in startRecord then sends STOP_RECORD
                // to upload it, or resets on failure.
                mHandler.post(stopRecord);
            }
        }
    }

    public void setOnRecordCallback(OnRecordCallback onRecordCallback) {
        this.onRecordCallback = onRecordCallback;
    }

    public ImageButton getRecordButton() {
        return imgRecordButton;
    }

    public ImageView getImgRecordCancel() {
        return imgRecordCancel;
    }

    public boolean getIsRecord() {
        return isRecord;
    }

    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Formats the count before adding a second, so the first tick shows 00:00; e.g.
            // recordTime 75000 gives minute 1 and second (75000 % 60000) / 1000 = 15, shown as
            // 01:15.
            long minute = recordTime / 1000 / 60;
            long second = (recordTime % (1000 * 60)) / 1000;
            tvRecordTime.setText(String.format("%02d:%02d", minute, second));

            recordTime += 1000;
            mHandler.postDelayed(countDownRunnable, 1000);
        }
    };

    private Runnable startRecord = new Runnable() {
        @Override
        public void run() {
            // Skips a second start while the recorder is busy; in that case no ticker is started
            // either.
            if (!mediaRecorderManager.isRecording()) {
                mediaRecorderManager.startRecord(new Mp3Recorder.OnMP3StreamResultListener() {
                    @Override
                    public void onEncodeResult(boolean success) {
                        // Encoding outcome after stopRecord: success sends STOP_RECORD to upload,
                        // failure resets without notifying OnRecordCallback.
                        if (success) {
                            mHandler.sendMessage(mHandler.obtainMessage(STOP_RECORD));
                        } else {
                            mHandler.post(resetRecord);
                        }
                    }
                });
                mHandler.sendMessage(mHandler.obtainMessage(START_RECORD));
            }
        }
    };

    private Runnable stopRecord = new Runnable() {
        @Override
        public void run() {
            mediaRecorderManager.stopRecord(true);
        }
    };

    private Runnable stopRecordAndFileNotNeeded = new Runnable() {
        @Override
        public void run() {
            mediaRecorderManager.stopRecord(false);
        }
    };

    private Runnable resetRecord = new Runnable() {
        @Override
        public void run() {
            // Stops any recording still running and discards its output, then clears the file
            // before the view returns to idle.
            if (mediaRecorderManager.isRecording()) {
                mediaRecorderManager.stopRecord(false);
            }

            mediaRecorderManager.resetFile();
            mHandler.sendMessage(mHandler.obtainMessage(RESET_RECORD));
        }
    };
}
