/*
 * Lets the user create or edit a time restriction (a BanTime): its title, start and end times,
 * repeat settings and the list of restricted apps. The BanTime comes in as an intent extra, and
 * every method here reads or changes that one object, so the extra is required. Times are stored
 * as UTC milliseconds and are always formatted and edited in UTC. One inline picker panel edits
 * either the start or the end time, and timeType says which. Repeat settings and app choices come
 * back from child activities through onActivityResult. The toolbar's right button checks the
 * input, then posts a new restriction or updates an existing one, and the screen finishes only
 * when the server reports success.
 */
package com.garrirex.messenger.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirex.messenger.Api.ApiTimeRestriction;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.garrirex.messenger.Utils.Utils;
import com.garrirex.messenger.View.CustomTimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class AddRestrictionActivity extends ToolbarActivity implements View.OnClickListener{
    public static final String TAG = AddRestrictionActivity.class.getSimpleName();
    private LinearLayout llTimePicker;
    private CustomTimePicker timePicker;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvTimePickerDone;
    private TextView tvRepeat;
    private TextView tvRestrictedApps;
    private ImageButton imgBtnLeft;
    private ImageButton imgBtnRight;
    /**
     * Holds the restriction being edited. Every field change is written straight into this object,
     * and it is the object sent to the server.
     */
    private BanTime bantime;
    private EditText etName;

    /**
     * Request codes used to send the two child results to the right branch in onActivityResult.
     */
    private final int REQUEST_REPEAT_TIME = 1000;
    private final int REQUEST_RESTRICTED_APPS = 1001;

    private final int START_TIME = 100;
    private final int END_TIME = 101;
    /**
     * Records which time the open picker panel is editing, so the done button knows whether to
     * write startTime or endTime.
     */
    private int timeType = START_TIME;

    /**
     * Read from the "add.task" extra. When true, both times are reset for a new restriction; when
     * false, the toolbar is set up for editing.
     */
    private boolean isAddTask = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_restricrion);

        initToolbar(getResources().getString(R.string.title_add_restriction),R.drawable.new_icon_back,getResources().getString(R.string.add));

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(BanTime.TAG))
                bantime = getIntent().getExtras().getParcelable(BanTime.TAG);
        }
        if (getIntent().getExtras() != null) {
            // The "add.task" flag is only read when a BanTime extra is present.
            if (getIntent().getExtras().containsKey(BanTime.TAG))
                isAddTask = getIntent().getExtras().getBoolean("add.task",false);
        }

        // initiate value time UTC0
        if (isAddTask) {
            TimeZone utc0 = TimeZone.getTimeZone("UTC");
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeZone(utc0);
            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
            // Start and end are set to the same instant, today's midnight in UTC. checkData
            // rejects equal times, so a new restriction cannot be saved until the end time is
            // moved later.
            bantime.startTime = mCalendar.getTimeInMillis();
            bantime.endTime = mCalendar.getTimeInMillis();
        }else {
            // Calls initToolbar a second time so that editing shows the modify title and a done
            // label instead of add.
            initToolbar(getResources().getString(R.string.title_modify_restriction),R.drawable.new_icon_back,getResources().getString(R.string.done));
        }

        initView();
        syncRestrictedAppsTextView();
    }

    private void syncRestrictedAppsTextView() {
        // Shows the number of apps currently in bantime.apps.
        tvRestrictedApps.setText(String.format(getString(R.string.d_apps), bantime.apps.size()));
    }

    private void initView(){
        setTvRightOnClickListener(v -> {
            if (checkData()) {
                // An empty _id means the restriction is new, so it is posted. Otherwise the
                // existing one is updated with a put. Both use the same callback.
                if(TextUtils.isEmpty(bantime._id))
                    ApiTimeRestriction.getInstance().postNewBanTime(this, bantime, mApiCallback);
                else
                    ApiTimeRestriction.getInstance().putUpdateBenTime(this, bantime, mApiCallback);

            }
        });

        setImgLeftOnClickListener(v -> onBackPressed());

        imgBtnLeft = findViewById(R.id.img_left);
        imgBtnLeft.setOnClickListener(this);

        imgBtnRight = findViewById(R.id.img_right);
        imgBtnRight.setOnClickListener(this);

        llTimePicker = findViewById(R.id.ll_time_picker);
        // The picker panel stays hidden until one of the time fields or arrow buttons opens it.
        llTimePicker.setVisibility(View.INVISIBLE);

        tvTimePickerDone = findViewById(R.id.tv_done);
        tvTimePickerDone.setOnClickListener(this);

        tvStartTime = findViewById(R.id.tv_start_time);
        tvStartTime.setOnClickListener(this);

        tvEndTime = findViewById(R.id.tv_end_time);
        tvEndTime.setOnClickListener(this);

        tvRepeat = findViewById(R.id.tv_repeat);
        tvRepeat.setOnClickListener(this);

        etName = findViewById(R.id.et_title);

        timePicker = findViewById(R.id.time_picker);

        tvRestrictedApps = findViewById(R.id.tv_restricted_apps);
        tvRestrictedApps.setOnClickListener(this);

        setView();
    }

    private void setView() {
        etName.setText(bantime.title);
        // Times are formatted in UTC so that the display matches how they are stored and how
        // convertTimePickerTime writes them.
        tvStartTime.setText(TimeDateFormat.getTime(bantime.startTime,TimeZone.getTimeZone("UTC")));
        tvEndTime.setText(TimeDateFormat.getTime(bantime.endTime,TimeZone.getTimeZone("UTC")));
        tvRepeat.setText(Utils.getOffsetRepeatTime(this, bantime));
    }

    /**
     * Checks are done in order and the first failure shows its toast. As a side effect, a valid
     * title is written into bantime before the times are checked.
     */
    private boolean checkData(){
        // check title
        if(TextUtils.isEmpty(etName.getText().toString().trim())){
            Toast.makeText(this, getResources().getString(R.string.restriction_toast_no_title), Toast.LENGTH_SHORT).show();
            return false;
        }else {
            bantime.title = etName.getText().toString();
        }
        // check time
        long startTime = TimeDateFormat.getTimeFromString(tvStartTime.getText().toString());
        long endTime = TimeDateFormat.getTimeFromString(tvEndTime.getText().toString());
        // The times are parsed back from the displayed strings, so this compares times of day, not
        // the full stored milliseconds.
        if(endTime<=startTime){
            Toast.makeText(this, getResources().getString(R.string.restriction_toast_time_later_than_the_start_time), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_left:
                // Start Time
                showTimePicker(START_TIME);
                // The left arrow is only visible while the end time is open. It switches the panel
                // to the start time and loads its stored value.
                timePicker.setTimeInMillisUTC0(bantime.startTime);
                break;
            case R.id.img_right:
                // End Time
                showTimePicker(END_TIME);
                timePicker.setTimeInMillisUTC0(bantime.endTime);
                break;
            case R.id.tv_done:
                if(timeType == START_TIME){
                    // Keeps the date part of the stored start time and replaces only the hour and
                    // minute chosen in the picker.
                    bantime.startTime = convertTimePickerTime(bantime.startTime);
                    tvStartTime.setText(TimeDateFormat.getTime(bantime.startTime,TimeZone.getTimeZone("UTC")));
                }else if(timeType == END_TIME){
                    long startTime = TimeDateFormat.getTimeFromString(tvStartTime.getText().toString());
                    // The new end time is checked against the start time shown on screen before
                    // anything is stored. For example, a start of 09:00 and a picked 08:30 shows
                    // the toast and leaves endTime unchanged.
                    long endTime = TimeDateFormat.getTimeFromString(timePicker.getPickerTime());
                    if(endTime <= startTime)
                        Toast.makeText(this, getResources().getString(R.string.restriction_toast_time_later_than_the_start_time), Toast.LENGTH_SHORT).show();
                    else{
                        bantime.endTime = convertTimePickerTime(bantime.endTime);
                        tvEndTime.setText(TimeDateFormat.getTime(bantime.endTime,TimeZone.getTimeZone("UTC")));
                    }
                }
                // The panel closes even when the end time was rejected.
                llTimePicker.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_start_time:
                // Start time
                showTimePicker(START_TIME);
                // The text fields and the arrow buttons both load the stored value into the
                // picker.
                timePicker.setTimeInMillisUTC0(bantime.startTime);
                break;
            case R.id.tv_end_time:
                // End time
                showTimePicker(END_TIME);
                timePicker.setTimeInMillisUTC0(bantime.endTime);
                break;
            case R.id.tv_repeat:
                Bundle bd  = new Bundle();
                bd.putInt("repeat", bantime.repeat);
                bd.putBoolean("offset", true);
                // Passes the whole BanTime and its repeat value to RepeatTimeActivity. The result
                // comes back under REQUEST_REPEAT_TIME.
                bd.putParcelable(BanTime.TAG, bantime);
                Intent intent = new Intent().setClass(this, RepeatTimeActivity.class);
                intent.putExtras(bd);
                startActivityForResult(intent,REQUEST_REPEAT_TIME);
                break;
            case R.id.tv_restricted_apps:
                Intent i = new Intent(this, RestrictedAppsActivity.class);
                // Sends a copy of the current app list, so the child screen does not change
                // bantime.apps directly.
                i.putStringArrayListExtra("apps", new ArrayList<String>(bantime.apps));
                startActivityForResult(i, REQUEST_RESTRICTED_APPS);
                break;
        }
    }
    private void showTimePicker(int type){
        timeType = type;
        llTimePicker.setVisibility(View.VISIBLE);
        // Hides the arrow for the side that is open and shows the one that switches to the other
        // side: the right arrow goes to the end time, the left arrow to the start time.
        switch (timeType){
            case START_TIME:
                imgBtnLeft.setVisibility(View.INVISIBLE);
                imgBtnRight.setVisibility(View.VISIBLE);
                break;
            case END_TIME:
                imgBtnLeft.setVisibility(View.VISIBLE);
                imgBtnRight.setVisibility(View.INVISIBLE);
                break;
            default:

                break;
        }


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, such as the user backing out, leave bantime unchanged.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_REPEAT_TIME:
                    if(data != null){
                        // repeat is always overwritten, to 0 if the key is missing. Offset, start
                        // and end times are only replaced when the result contains them.
                        bantime.repeat = data.getExtras().getInt("repeat", 0);
                        if(data.hasExtra("offset")){
                            bantime.offset = data.getExtras().getInt("offset", 0);
                        }
                        if(data.hasExtra("start_time")){
                            bantime.startTime = data.getExtras().getLong("start_time",bantime.startTime);
                        }
                        if(data.hasExtra("end_time")){
                            bantime.endTime = data.getExtras().getLong("end_time",bantime.endTime);
                        }
                        tvRepeat.setText(Utils.getOffsetRepeatTime(this, bantime));
                    }
                    break;
                case REQUEST_RESTRICTED_APPS:
                    if (data == null) return;

                    ArrayList<String> apps = data.getStringArrayListExtra("apps");
                    // A null or empty app list is ignored, so the existing selection stays. This
                    // branch can never reduce the list to zero apps.
                    if (apps == null || apps.size() <= 0) return;

                    bantime.apps.clear();
                    bantime.apps.addAll(apps);

                    syncRestrictedAppsTextView();

                    Log.d(TAG, "apps = " + apps.toString());
                    break;
                default:
                    break;
            }
        }
    }
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestType, Object response) {
            JSONObject jsonObject = (JSONObject) response;
            switch (requestType) {
                case ApiConstant.POST_NEW_BAN_TIME:
                case ApiConstant.PUT_UPDATE_BEN_TIME:
                    if (jsonObject.has("success")) {
                        if (jsonObject.optBoolean("success", false)) {
                            // The screen closes only when the response has "success" set to true.
                            // Any other response, or a failure, keeps the user on this screen.
                            finish();
                        }
                    }
                    break;
            }
        }
        @Override
        public void onFailure(int requestCode, Object response, Context context) {

        }
    };

    /**
     * Builds the new time from the stored instant in UTC. For example, a stored value of
     * 1970-01-02 00:00 UTC with 14:30 picked gives 1970-01-02 14:30:00.000 UTC.
     */
    private long convertTimePickerTime(long time){
        TimeZone utc0 = TimeZone.getTimeZone("UTC");
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeZone(utc0);
        mCalendar.setTimeInMillis(time);
        mCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
        mCalendar.set(Calendar.MINUTE, timePicker.getMin());
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        return mCalendar.getTimeInMillis();
    }
}
