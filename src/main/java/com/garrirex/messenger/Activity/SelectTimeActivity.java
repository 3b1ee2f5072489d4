/*
 * Edits a start time and an end time, each held as epoch milliseconds and shown in the device's
 * default time zone, through one shared picker panel. Tapping a time label or an arrow shows the
 * panel for that field and loads its value. "Done" copies the picker's value into the field chosen
 * by timeType and hides the panel. The toolbar's right text returns both values as "start_time"
 * and "end_time" with RESULT_OK. Start values come from the extras and are 0 when absent.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.garrirex.messenger.View.CustomTimePicker;

import java.util.TimeZone;

public class SelectTimeActivity extends ToolbarActivity implements View.OnClickListener {
    public static final String TAG = SelectTimeActivity.class.getSimpleName();
    private LinearLayout llTimePicker;
    private ImageButton imgBtnLeft;
    private ImageButton imgBtnRight;
    private TextView tvTimePickerDone;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private CustomTimePicker timePicker;

    /**
     * These only tag which field timeType targets; they just need to differ.
     */
    private final int START_TIME = 100;
    private final int END_TIME = 101;
    /**
     * Set by showTimePicker and read when "done" is tapped, so "done" writes into the field whose
     * panel was last opened.
     */
    private int timeType = START_TIME;
    private long startTime = 0;
    private long endTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time);
        // The toolbar, with its "add" text on the right, is set up only when a "title" extra is
        // present.
        if (getIntent().getExtras().containsKey("title")) {
            initToolbar(getIntent().getExtras().getString("title"), null
                    , getResources().getString(R.string.add));
        }
        if (getIntent().getExtras().containsKey("start_time")) {
            startTime = getIntent().getExtras().getLong("start_time", 0);
        }
        if (getIntent().getExtras().containsKey("end_time")) {
            endTime = getIntent().getExtras().getLong("end_time", 0);
        }
        initView();
    }

    private void initView() {
        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns both values as held, including 0 for a field that was neither passed in
                // nor picked, without comparing them.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putLong("start_time", startTime);
                bundle.putLong("end_time", endTime);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        imgBtnLeft = findViewById(R.id.img_left);
        imgBtnLeft.setOnClickListener(this);
        imgBtnRight = findViewById(R.id.img_right);
        imgBtnRight.setOnClickListener(this);
        llTimePicker = findViewById(R.id.ll_time_picker);
        // The panel stays hidden until a field is chosen; INVISIBLE keeps its layout space, so the
        // screen does not shift when it appears.
        llTimePicker.setVisibility(View.INVISIBLE);
        tvTimePickerDone = findViewById(R.id.tv_done);
        tvTimePickerDone.setOnClickListener(this);
        tvStartTime = findViewById(R.id.tv_start_time);
        tvStartTime.setOnClickListener(this);
        tvEndTime = findViewById(R.id.tv_end_time);
        tvEndTime.setOnClickListener(this);
        timePicker = findViewById(R.id.time_picker);
        setView();
    }

    private void setView() {
        tvStartTime.setText(TimeDateFormat.getTime(startTime, TimeZone.getDefault()));
        tvEndTime.setText(TimeDateFormat.getTime(endTime, TimeZone.getDefault()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                switch (timeType) {
                    case START_TIME:
                        startTime = timePicker.getTimeMillis();
                        tvStartTime.setText(TimeDateFormat.getTime(startTime, TimeZone.getDefault()));
                        break;
                    case END_TIME:
                        endTime = timePicker.getTimeMillis();
                        tvEndTime.setText(TimeDateFormat.getTime(endTime, TimeZone.getDefault()));
                        break;
                }
                // Hiding the panel ends the edit; the next label or arrow tap sets timeType again
                // before "done" can be used.
                llTimePicker.setVisibility(View.INVISIBLE);
                break;
            // The arrows switch to the other field, the one whose arrow is shown, and load its
            // value as a tap on its label does.
            case R.id.img_left:
                showTimePicker(START_TIME);
                timePicker.setTimeInMillis(startTime);
                break;
            case R.id.tv_end_time:
                showTimePicker(END_TIME);
                timePicker.setTimeInMillis(endTime);
                break;
            case R.id.img_right:
                showTimePicker(END_TIME);
                timePicker.setTimeInMillis(endTime);
                break;
            case R.id.tv_start_time:
                showTimePicker(START_TIME);
                timePicker.setTimeInMillis(startTime);
                break;
        }
    }

    /**
     * Shows the panel, records the target field, and hides the arrow of the field being edited,
     * leaving only the arrow to the other field. For example, editing the start hides the left
     * arrow and shows the right one, which jumps to the end time.
     */
    private void showTimePicker(int type) {
        timeType = type;
        llTimePicker.setVisibility(View.VISIBLE);
        switch (type){
            case START_TIME:
                imgBtnLeft.setVisibility(View.INVISIBLE);
                imgBtnRight.setVisibility(View.VISIBLE);
                break;
            case END_TIME:
                imgBtnLeft.setVisibility(View.VISIBLE);
                imgBtnRight.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
