/*
 * Edits one time window, a LocationPermission with a begin time in UTC epoch milliseconds, a
 * duration in time_continue, a repeat value and an offset, and saves it for a child and adult
 * pair. The start and end labels and the arrow buttons open one shared time picker panel.
 * showTimePicker records in selectType whether the start or the end is being edited, and the
 * panel's Done text writes the picker value into begin or time_continue. The end is always derived
 * as begin plus time_continue. The repeat row opens RepeatTimeActivity and reads back its result,
 * and the toolbar right text creates or updates the permission, returning RESULT_OK on success.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Api.ApiTimePermission;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.Adult;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.LocationPermission;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.Utils;
import com.garrirex.messenger.View.CustomTimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class NewTimeFrameActivity extends ToolbarActivity implements View.OnClickListener, CustomDialogFragmentListener {
    public static final String TAG = NewTimeFrameActivity.class.getSimpleName();
    private final int SELECT_TYPE_START_TIME = 100;
    private final int SELECT_TYPE_STOP_TIME = 101;
    /**
     * Request code for RepeatTimeActivity, checked again in onActivityResult.
     */
    private final int REQUEST_REPEAT_TIME = 1000;
    private CustomTimePicker timePicker;
    private LinearLayout llTimePicker;
    private ImageButton imgBtnLeft;
    private ImageButton imgBtnRight;
    private TextView tvDone;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvRepeatTime;
    /**
     * Default window used when the caller passes no LocationPermission extra; it is replaced by
     * the extra when one is present.
     */
    private LocationPermission locationPermission = new LocationPermission();
    private Child mChild;
    private Adult mAdult;
    /**
     * Decides what the panel's Done text writes: begin for a start edit, time_continue for an end
     * edit.
     */
    private int selectType = SELECT_TYPE_START_TIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_time_frame);
        initToolbar(getResources().getString(R.string.title_new_time_frame),
                null, getResources().getString(R.string.done));
        mChild = new Child();
        mAdult = new Adult();
        // Each extra is optional; missing Child and Adult extras leave the empty objects created
        // above.
        if (getIntent().getExtras() != null) {
            if(getIntent().getExtras().containsKey(Child.TAG)){
                mChild = getIntent().getExtras().getParcelable(Child.TAG);
            }
            if(getIntent().getExtras().containsKey(Adult.TAG)){
                mAdult = getIntent().getExtras().getParcelable(Adult.TAG);
            }
            if(getIntent().getExtras().containsKey(LocationPermission.TAG)){
                locationPermission = getIntent().getExtras().getParcelable(LocationPermission.TAG);
            }
        }
        // A begin of 0 is treated as unset. It gets today's UTC date at the hour given by the
        // device's raw UTC offset in whole hours, and the division truncates, so +5:30 gives 5.
        // For +8 the result is 08:00 UTC today. For -5 a day is added, and the hour is then set to
        // -5, which the lenient Calendar rolls back to 19:00 UTC today.
        if(locationPermission.begin == 0L){

            TimeZone tz = TimeZone.getTimeZone ("UTC");
            Calendar cal = Calendar.getInstance ();
            cal.setTimeZone (tz);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            TimeZone timeZone = TimeZone.getDefault();
            int Offset = timeZone.getRawOffset();
            int Hour = (Offset / 60) / 60 / 1000;
            if (Hour < 0) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            cal.set(Calendar.HOUR_OF_DAY, Hour);
            locationPermission.begin = cal.getTimeInMillis();
            // PrintEx only logs the value; its returned string is ignored here.
            PrintEx(locationPermission.begin);
        }

        initView();
    }

    /**
     * For example 12:34:56.789 becomes 12:34:00.000 on the same day; the date and the hours are
     * kept.
     */
    public long filterSecond(long timesamp)
    {
        /* Zeroes the seconds and milliseconds of a UTC timestamp */
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar cal =Calendar.getInstance();
        cal.setTimeZone(tz);
        cal.setTimeInMillis(timesamp);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                // The arrows switch the open panel between start and end editing, preloading the
                // picker with the current start or the derived end.
                timePicker.setTimeInMillisUTC0(locationPermission.begin);
                showTimePicker(SELECT_TYPE_START_TIME);
                break;
            case R.id.img_right:
                timePicker.setTimeInMillisUTC0(locationPermission.begin + locationPermission.time_continue);
                showTimePicker(SELECT_TYPE_STOP_TIME);
                break;
            case R.id.tv_done:
                switch (selectType){
                    case SELECT_TYPE_START_TIME:
                        PrintEx(timePicker.getTimeMillisUTC0());
                        PrintEx(locationPermission.begin + locationPermission.time_continue);
                        // The old end is captured before begin moves, so editing the start keeps
                        // the end fixed. With begin 09:00 and a 2 h duration the end is 11:00; a
                        // new start of 10:00 gives a time_continue of 1 h. A start after the end
                        // moves the end to the start, so the duration never goes negative.
                        long end = locationPermission.begin + locationPermission.time_continue;
                        PrintEx(timePicker.getTimeMillis());
                        locationPermission.begin = timePicker.getTimeMillisUTC0();
                        PrintEx(locationPermission.begin);
                        locationPermission.time_continue = Math.max(0, end - locationPermission.begin);
                        tvStartTime.setText(locationPermission.getStartTimeUTC0());
                        tvEndTime.setText(locationPermission.getEndTimeUTC0());
                        break;
                    case SELECT_TYPE_STOP_TIME:
                        PrintEx(timePicker.getTimeMillisUTC0());
                        // An end before begin, such as begin 10:00 with a picker value of 09:00,
                        // only shows the warning dialog and leaves time_continue as it was.
                        if(timePicker.getTimeMillisUTC0() - locationPermission.begin < 0){
                            openDialog(new BasicDialogData(getResources().getString(R.string.dialog_warning),
                                    getResources().getString(R.string.dialog_location_permission_overtime_content),
                                    getResources().getString(R.string.dialog_ok),
                                    ""),
                                    "location_permission_overtime", null);
                        } else {
                            // For example begin 09:00 and a picker value of 11:30 give 2.5 h,
                            // which is 9,000,000 ms.
                            locationPermission.time_continue = timePicker.getTimeMillisUTC0() - locationPermission.begin;
                            tvEndTime.setText(locationPermission.getEndTimeUTC0());
                        }
                        break;
                    default:
                        break;
                }
                // The panel closes after every Done, including when an end was rejected.
                llTimePicker.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_start_time:
                timePicker.setTimeInMillisUTC0(locationPermission.begin);
                showTimePicker(SELECT_TYPE_START_TIME);
                break;
            case R.id.tv_end_time:
                timePicker.setTimeInMillisUTC0(locationPermission.begin + locationPermission.time_continue);
                showTimePicker(SELECT_TYPE_STOP_TIME);
                break;
            case R.id.tv_repeat:
                // RepeatTimeActivity receives the current window as a BanTime, an "offset" flag
                // set to true and the current repeat value.
                Bundle bundle = new Bundle();
                BanTime banTime = new BanTime();
                banTime.startTime = locationPermission.begin;
                banTime.endTime = locationPermission.begin + locationPermission.time_continue;
                bundle.putParcelable(BanTime.TAG, banTime);
                bundle.putBoolean("offset", true);
                bundle.putInt("repeat", locationPermission.repeat);
                Intent intent = new Intent().setClass(NewTimeFrameActivity.this, RepeatTimeActivity.class).putExtras(bundle);
                startActivityForResult(intent, REQUEST_REPEAT_TIME);
                break;
        }
    }

    /**
     * Besides setting the mode, this hides the arrow for the mode already shown, leaving only the
     * arrow that switches to the other one.
     */
    private void showTimePicker(int select) {
        selectType = select;
        llTimePicker.setVisibility(View.VISIBLE);
        switch (select) {
            case SELECT_TYPE_START_TIME:
                imgBtnLeft.setVisibility(View.INVISIBLE);
                imgBtnRight.setVisibility(View.VISIBLE);
                break;
            case SELECT_TYPE_STOP_TIME:
                imgBtnLeft.setVisibility(View.VISIBLE);
                imgBtnRight.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result or another request code leaves every field unchanged.
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_REPEAT_TIME) && data != null) {
            // repeat becomes 0 if the result omits it, while offset and begin are replaced only
            // when the result includes them.
            locationPermission.repeat = data.getExtras().getInt("repeat", 0);
            if(data.hasExtra("offset")){
                locationPermission.offset = data.getExtras().getInt("offset", 0);
            }
            if(data.hasExtra("start_time")){
                locationPermission.begin = data.getExtras().getLong("start_time", locationPermission.begin);
            }
            tvRepeatTime.setText(Utils.getOffsetRepeatTime2(this, locationPermission));
        }
    }

    private void initView() {
        timePicker = findViewById(R.id.custom_time_picker);

        llTimePicker = findViewById(R.id.time_picker);

        imgBtnLeft = findViewById(R.id.img_left);
        imgBtnLeft.setOnClickListener(this);

        imgBtnRight = findViewById(R.id.img_right);
        imgBtnRight.setOnClickListener(this);

        tvDone = findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);

        tvStartTime = findViewById(R.id.tv_start_time);
        // The labels start from the permission as it stands after onCreate, including a begin
        // filled in by the default above.
        tvStartTime.setText(locationPermission.getStartTimeUTC0());
        tvStartTime.setOnClickListener(this);

        tvEndTime = findViewById(R.id.tv_end_time);
        tvEndTime.setText(locationPermission.getEndTimeUTC0());
        tvEndTime.setOnClickListener(this);

        tvRepeatTime = findViewById(R.id.tv_repeat);
        tvRepeatTime.setText(Utils.getOffsetRepeatTime2(this, locationPermission));
        tvRepeatTime.setOnClickListener(this);

        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs both labels to show text. An empty id means the permission is new
                // and is created with the child and adult ids; otherwise the existing one is
                // updated by its id.
                if (!TextUtils.isEmpty(tvStartTime.getText().toString()) && !TextUtils.isEmpty(tvEndTime.getText().toString())) {
                    PrintEx(locationPermission.begin);
                    long begin = locationPermission.begin;
                    if (TextUtils.isEmpty(locationPermission.id)) {
                        ApiTimePermission.getInstance().postNewTimePermission(NewTimeFrameActivity.this, mChild.child._id, mAdult._id, locationPermission.repeat, begin, locationPermission.time_continue, locationPermission.active, locationPermission.offset, mApiCallback);
                    } else {
                        ApiTimePermission.getInstance().postUpdateTimePermission(NewTimeFrameActivity.this, locationPermission.id, locationPermission.repeat,  begin, locationPermission.time_continue, locationPermission.active, locationPermission.offset, mApiCallback);
                    }
                }
            }
        });
    }

    private boolean getWheelTime(int type) {
        switch (type) {
            case SELECT_TYPE_START_TIME:
                locationPermission.begin = timePicker.getTimeMillis();
                tvStartTime.setText(locationPermission.getStartTimeUTC0());
                break;
            case SELECT_TYPE_STOP_TIME:
                if (timePicker.getTimeMillis() - locationPermission.begin < 0) {
                    return false;
                }
                locationPermission.time_continue = timePicker.getTimeMillis() - locationPermission.begin;
                tvEndTime.setText(locationPermission.getEndTimeUTC0());
                break;
        }
        return true;
    }

    /**
     * A successful create (POST_NEW_TIME_PERMISSION) or update (POST_UPDATE_TIME_PERMISSION)
     * returns RESULT_OK to the caller and closes. Failures keep the screen open without feedback.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int action, Object obj) {
            JSONObject response = (JSONObject) obj;
            switch (action) {
                case ApiConstant.POST_NEW_TIME_PERMISSION:
                    if (response != null && response.has("success") && response.optBoolean("success")) {
                        NewTimeFrameActivity.this.setResult(RESULT_OK);
                        NewTimeFrameActivity.this.finish();
                    }
                    break;
                case ApiConstant.POST_UPDATE_TIME_PERMISSION:
                    if (response != null && response.has("success") && response.optBoolean("success")) {
                        NewTimeFrameActivity.this.setResult(RESULT_OK);
                        NewTimeFrameActivity.this.finish();
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int action, Object obj, Context context) {
        }
    };

    /**
     * The dialog data travels in the arguments under BasicDialogData's simple class name, and this
     * activity is set as the listener; its positive and negative callbacks below take no action,
     * so the dialog only informs.
     */
    private void openDialog(BasicDialogData dialogData, String tag, Drawable drawable) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);

        CustomBasicDialogFragment dialog = new CustomBasicDialogFragment();
        dialog.setArguments(bundle);
        dialog.setCustomDialogFragmentListener(this);
        dialog.showDialog(getSupportFragmentManager(), tag, drawable);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    /**
     * Formats a timestamp in UTC as yyyy-MM-dd HH:mm:ss and logs it at verbose level; 0 gives
     * "1970-01-01 00:00:00".
     */
    private String PrintEx(long timesample)
    {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(tz);
        Date date = new Date();
        String x = sdf.format(timesample);
        Log.v("PrintEx","PrintEx : "+ x);
        return x;
    }
}
