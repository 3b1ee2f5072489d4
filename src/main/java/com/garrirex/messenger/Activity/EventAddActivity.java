/*
 * Lets the user create or edit a scheduled event for a user (the schedule's child), with a title,
 * a date and time in that user's timezone, a repeat value, an alert value and a list of users to
 * notify, then posts it to the schedule API. onCreate picks edit or new mode from the intent
 * extras and positions the shared calendar. initView then either fills the views from the schedule
 * or opens the date dialog straight away. The date dialog, time picker and the repeat, alert and
 * reminder sub-screens all write into the same schedule object. The toolbar's right button
 * validates the title and sends a create or update request whose success callback closes the
 * screen.
 */
package com.garrirex.messenger.Activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirex.messenger.Api.ApiScheduleCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.OnPickerSelectListener;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.RoomMessage;
import com.garrirex.messenger.Module.Schedule;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.garrirex.messenger.Utils.Utils;
import com.garrirex.messenger.View.CustomTimePicker;
import com.garrirex.messenger.View.TextInfoArrow;
import com.garrirex.messenger.View.VoiceButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the option rows, as the time picker's listener and as the
 * date dialog's listener, so several callbacks share the calendar and schedule fields.
 */
public class EventAddActivity extends ToolbarActivity implements View.OnClickListener, OnPickerSelectListener, DatePickerDialog.OnDateSetListener{

    public static final String TAG = EventAddActivity.class.getSimpleName();

    /**
     * Request codes for the three sub-screens, matched again in onActivityResult to tell their
     * results apart.
     */
    private final int REQUEST_ALERT = 1000;
    private final int REQUEST_REPEAT = 1001;
    private final int REQUEST_REMIND_LIST = 1002;

    /**
     * Timezone id of the schedule's user; every date shown or parsed here is read in this zone
     * rather than the device zone.
     */
    private String timezoneId;

    /**
     * Currently selected date and time in the event timezone. onDateSet changes the day,
     * OnPickerSelect changes the time, and the date dialog is prefilled from it.
     */
    private Calendar calendar;
    /**
     * Start time passed in by the launcher for a new event; it is only read in onCreate.
     */
    private long lToday = 0;

    private EditText etScheduleTitle;
    private VoiceButton voiceEventTitle;

    /**
     * Event being edited or built; sub-screen results and the pickers write into it before it is
     * sent.
     */
    private Schedule schedule;

    private TextInfoArrow tvRemind, tvRepeat, tvAlert;
    private CustomTimePicker timePicker;
    private TextView tvSelectTime;
    /**
     * Id read from the launching intent and echoed back in the result bundle when the screen was
     * opened from chat.
     */
    private String roomMessageId;


    /**
     * Handles the server reply to create and update requests; a reply counts only when it has a
     * "success" key that is true.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks(){
        @Override
        public void onSuccess(int requestCode, Object object) {
            JSONObject jsonObject = (JSONObject) object;
            if (jsonObject.has("success") && jsonObject.optBoolean("success", false)) {
                switch (requestCode) {
                    // Codes POST_CREATE_NEW_SCHEDULE and POST_UPDATE_SCHEDULE finish the screen the
                    // same way. Other codes are ignored.
                    case ApiConstant.POST_CREATE_NEW_SCHEDULE:
                    case ApiConstant.POST_UPDATE_SCHEDULE:
                        // When the launcher set the ChatBasicActivity flag, the saved schedule
                        // parsed from the reply's "schedule" object is returned to the caller
                        // together with roomMessageId. Otherwise only RESULT_OK is set.
                        if (EventAddActivity.this.getIntent().getExtras().containsKey(ChatBasicActivity.TAG)
                                && EventAddActivity.this.getIntent().getExtras().getBoolean(ChatBasicActivity.TAG,false)) {

                            Schedule mSchedule = new Schedule(jsonObject.optJSONObject("schedule"));
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(Schedule.TAG, mSchedule);
                            if (!TextUtils.isEmpty(roomMessageId)) {
                                bundle.putString(RoomMessage.TAG, roomMessageId);
                            }
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                        } else {
                            setResult(RESULT_OK);
                        }
                        finish();
                        break;

                }
            }
        }

        // Failures are not acted on, so the screen stays open with the user's input unchanged.
        @Override
        public void onFailure(int requestCode, Object object, Context context) {

        }
    };


    /**
     * Opens the screen in edit mode; the presence of the Schedule extra is what onCreate uses to
     * choose edit over new.
     */
    public static void startEventEditActivity(Context context, Schedule mSchedule){
        Bundle bundle = new Bundle();
        bundle.putParcelable(Schedule.TAG, mSchedule);
        context.startActivity(new Intent().setClass(context, EventAddActivity.class).putExtras(bundle));
    }

    /**
     * Opens the screen for a new event for the given user, starting at lTime. These launchers use
     * startActivity, so any result set later is not delivered to them.
     */
    public static void startEventAddActivity(Context context, User user, long lTime) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(User.TAG, user);
        bundle.putLong("time", lTime);
        context.startActivity(new Intent().setClass(context, EventAddActivity.class).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_add);
        calendar = Calendar.getInstance();
        // Edit mode is chosen by the Schedule extra. The chat flag only changes the toolbar title
        // and button text, which read send instead of done or add.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(Schedule.TAG)) {
                schedule = getIntent().getExtras().getParcelable(Schedule.TAG);
                if (getIntent().getExtras().containsKey(ChatBasicActivity.TAG) && getIntent().getExtras().getBoolean(ChatBasicActivity.TAG, false)) {
                    initToolbar(getResources().getString(R.string.title_event_list), null, getResources().getString(R.string.send));
                } else {
                    initToolbar(getResources().getString(R.string.title_event_edit), null, getResources().getString(R.string.done));
                }
                // The calendar's timezone is set before the time so that the later get calls
                // report fields in the event's zone.
                timezoneId = schedule.child.timezoneId;
                calendar.setTimeZone(TimeZone.getTimeZone(timezoneId));
                calendar.setTimeInMillis(schedule.date);
            } else {
                // New mode builds an empty schedule whose user comes from the User extra, so
                // timezoneId depends on that extra being present.
                schedule = new Schedule();
                User mUser;
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey(User.TAG)) {
                        mUser = getIntent().getExtras().getParcelable(User.TAG);
                        schedule.child = mUser;
                        timezoneId = schedule.child.timezoneId;
                    }
                }
                if (getIntent().getExtras().containsKey(ChatBasicActivity.TAG) && getIntent().getExtras().getBoolean(ChatBasicActivity.TAG, false)) {
                    initToolbar(getResources().getString(R.string.title_event_list), null, getResources().getString(R.string.send));
                } else {
                    initToolbar(getResources().getString(R.string.title_event_add), null, getResources().getString(R.string.add));
                }
                // The "time" extra is used when present; otherwise the fallback is computed from
                // the current clock and the device timezone.
                lToday = getIntent().getExtras().getLong("time", Utils.getLocalTime(System.currentTimeMillis(), TimeZone.getDefault().getID()));
                calendar.setTimeZone(TimeZone.getTimeZone(timezoneId));
                calendar.setTimeInMillis(Utils.getUTC0Time(lToday, timezoneId));
            }
            // Read in both modes, so an edit or a new event opened from chat can carry the message
            // id back.
            if (getIntent().getExtras().containsKey(RoomMessage.TAG)) {
                roomMessageId = getIntent().getExtras().getString(RoomMessage.TAG, "");
            }
        }
        initView();
    }

    /**
     * Binds the views and wires listeners. It must run after onCreate has set schedule, calendar
     * and timezoneId, because it reads all three.
     */
    private void initView(){
        etScheduleTitle = findViewById(R.id.et_event_title);
        voiceEventTitle = findViewById(R.id.voice_event_title);
        timePicker = findViewById(R.id.time_picker);
        timePicker.setOnPickerSelectListener(this);
        // On save, the ids of users to notify and of users to drop are flattened into JSON arrays.
        // An empty _id means the event is new and is created; otherwise it is updated, and only
        // the update call receives the removal list.
        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkData()){
                    JSONArray array = new JSONArray();
                    for (User u : schedule.notice){
                        array.put(u._id);
                    }
                    final JSONArray array2 = new JSONArray();
                    for (User u : schedule.remove_notice){
                        array2.put(u._id);
                    }
                    if (TextUtils.isEmpty(schedule._id)) {
                        ApiScheduleCallback.getInstance().postCreateNewSchedule(EventAddActivity.this, schedule.child._id, schedule.alert, schedule.repeat, schedule.date,
                                schedule.title, array, schedule.voice, mApiCallback);
                    } else {
                        ApiScheduleCallback.getInstance().postUpdateSchedule(EventAddActivity.this, schedule._id, schedule.alert, schedule.repeat, schedule.date,
                                schedule.title, array, schedule.voice, mApiCallback, array2);
                    }
                }
            }
        });
        tvSelectTime = findViewById(R.id.tv_select_time);
        tvSelectTime.setOnClickListener(this);
        tvRepeat = findViewById(R.id.tv_repeat);
        tvRepeat.setOnClickListener(this);
        tvRemind = findViewById(R.id.tv_remind);
        tvRemind.setOnClickListener(this);
        tvAlert = findViewById(R.id.tv_alert);
        tvAlert.setOnClickListener(this);

        TextInfoArrow tvTimeZone = findViewById(R.id.tv_time_zone);
        tvTimeZone.setContent(Utils.getTimeZoneDisplayName(this,timezoneId));
        // The timezone row only displays the zone and gets no click listener, so its arrow is
        // hidden.
        tvTimeZone.findViewById(R.id.img_arrow).setVisibility(View.INVISIBLE);
        datePickerDialog = new DatePickerDialog(this, R.style.CalendarStyle , this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The dialog cannot be dismissed without choosing a date, so a new event always gets one
        // before editing continues.
        datePickerDialog.setCancelable(false);

        // An existing event (non-empty _id) fills the form. A new one asks for a date first.
        if (!TextUtils.isEmpty(schedule._id)) {
            setView();
        } else {
            datePickerDialog.show();
        }
    }

    /**
     * Fills every field from the schedule. A positive voice value swaps the text field for the
     * voice button. The text field still receives the title, so checkData passes for voice events.
     */
    private void setView() {
        etScheduleTitle.setText(schedule.title);
        if (schedule.voice > 0){
            voiceEventTitle.setVisibility(View.VISIBLE);
            voiceEventTitle.initVoice(schedule.title);
            etScheduleTitle.setVisibility(View.GONE);
        } else {
            voiceEventTitle.setVisibility(View.GONE);
            etScheduleTitle.setVisibility(View.VISIBLE);
        }

        tvSelectTime.setText(TimeDateFormat.getEventTime(schedule.date,timezoneId));
        tvRepeat.setContent(Utils.capitalFirstLetter(Utils.getRepeatTime(this, schedule.repeat)));
        tvRemind.setContent(Utils.getReminderListName(schedule.notice));
        tvAlert.setContent(Utils.getAlertTime(EventAddActivity.this, schedule.alert, false));

        // Hour and minute are read in the event timezone and then set on a device-zone calendar
        // for the picker. This makes the picker show the event's own clock time, for example 09:30
        // in the event zone, whatever the device zone is.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timezoneId));
        calendar.setTimeInMillis(schedule.date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY,hour);
        time.set(Calendar.MINUTE,min);
        timePicker.setTimeInMillis(time.getTimeInMillis());
    }

    /**
     * Each option row opens a sub-screen seeded with the current value and waits for its result.
     * The time row reopens the date dialog instead.
     */
    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()){
            case R.id.tv_repeat:
                bundle.putInt("repeat", schedule.repeat);
                startActivityForResult(new Intent().setClass(this, RepeatTimeActivity.class).putExtras(bundle), REQUEST_REPEAT);
                break;
            case R.id.tv_remind:
                bundle.putSerializable(User.TAG, schedule.notice);
                bundle.putParcelable(Child.TAG, schedule.child);
                startActivityForResult(new Intent().setClass(this, RemindListActivity.class).putExtras(bundle), REQUEST_REMIND_LIST);
                break;
            case R.id.tv_alert:
                bundle.putInt("alert", schedule.alert);
                startActivityForResult(new Intent().setClass(this, AlertActivity.class).putExtras(bundle), REQUEST_ALERT);
                break;
            case R.id.tv_select_time:
                if (!datePickerDialog.isShowing()) {
                    // The dialog was built with the date at creation time, so it is refreshed from
                    // calendar before each show to reflect later changes. The isShowing check
                    // prevents a second show call.
                    datePickerDialog.updateDate(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
                break;
        }
    }

    /**
     * Only RESULT_OK results are applied. Each branch also checks that its key exists, so a
     * cancelled or empty result leaves the schedule untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case REQUEST_ALERT:
                    if (data != null) {
                        if (data.getExtras().containsKey("alert")) {
                            int alert = data.getExtras().getInt("alert", 0);
                            schedule.alert = alert;
                            tvAlert.setContent(Utils.getAlertTime(EventAddActivity.this, alert, false));
                        }
                    }
                    break;
                case REQUEST_REPEAT:
                    if (data != null) {
                        if (data.getExtras().containsKey("repeat")) {
                            int repeat = data.getExtras().getInt("repeat", 0);
                            schedule.repeat = repeat;
                            tvRepeat.setContent(Utils.capitalFirstLetter(Utils.getRepeatTime(EventAddActivity.this, repeat)));
                        }
                    }
                    break;
                case REQUEST_REMIND_LIST:
                    if (data != null) {
                        // The reminder screen returns a nested bundle under User.TAG. The notice
                        // list is replaced wholesale by "add_notice", and "remove_notice" is kept
                        // for the next update call.
                        Bundle bundle = data.getBundleExtra(User.TAG);
                        if (bundle != null) {
                            schedule.notice = (ArrayList<User>) bundle.getSerializable("add_notice");
                            schedule.remove_notice = (ArrayList<User>) bundle.getSerializable("remove_notice");
                            tvRemind.setContent(Utils.getReminderListName(schedule.notice));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns false and shows a toast on an empty title. Otherwise it copies the text into
     * schedule.title, which the save handler relies on before sending.
     */
    public boolean checkData(){
        if (TextUtils.isEmpty(etScheduleTitle.getText().toString())){
            Toast.makeText(this, R.string.please_enter_event_name, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            schedule.title = etScheduleTitle.getText().toString();
        }
        return true;
    }

    /**
     * Combines the date already held in calendar with the picked time into one string and parses
     * it in the event timezone. Month is shifted by one because Calendar.MONTH counts from zero,
     * so January gives "1".
     */
    @Override
    public void OnPickerSelect(Long mLong) {
        String dateString = Integer.toString(calendar.get(Calendar.YEAR)) + " " + Integer.toString(calendar.get(Calendar.MONTH) + 1)
                + " " + Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + " " + TimeDateFormat.getAMPMTime(mLong);
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd hh:mm aa");
        sdf.setTimeZone(TimeZone.getTimeZone(timezoneId));
        try {
            date = sdf.parse(dateString);
            calendar.setTime(date);
        } catch (ParseException e) {
            // If parsing fails, calendar keeps its previous value, and that older time is still
            // shown and stored below.
            e.printStackTrace();
        }
        long sDate = calendar.getTimeInMillis();
        tvSelectTime.setText(TimeDateFormat.getEventTime(sDate,timezoneId));
        schedule.date = sDate;
    }

    /**
     * A new event gets the chosen day at 08:00, and the picker is reset to 08:00 to match. An
     * edited event keeps its existing hour and minute, because the three-argument set leaves the
     * time fields alone.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (TextUtils.isEmpty(schedule._id)) {
            calendar.set(year, monthOfYear, dayOfMonth, 8, 0);
        } else {
            calendar.set(year, monthOfYear, dayOfMonth);
        }
        long sDate = calendar.getTimeInMillis();
        schedule.date = sDate;
        tvSelectTime.setText(TimeDateFormat.getEventTime(sDate,timezoneId));
        if (TextUtils.isEmpty(schedule._id)) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, 8);
            time.set(Calendar.MINUTE, 0);
            timePicker.setTimeInMillis(time.getTimeInMillis());
        }
    }

    // Rotates the 7-bit weekday repeat mask by one day when the two times fall on different UTC dates
    public int convert2ServerRepeat(long diffCurrent, long originalDate, int repeat) {
        int iDay = repeat;
        // 0 (no bits) and 127 (all seven bits) are returned as given, since rotating them changes
        // nothing.
        if (repeat != 0 && repeat != 127) {
            TimeZone timeZoneUTC0 = TimeZone.getTimeZone("UTC");
            Calendar calDiffCurrent = Calendar.getInstance();
            calDiffCurrent.setTimeZone(timeZoneUTC0);
            calDiffCurrent.setTimeInMillis(diffCurrent);
            Calendar calOrigin = Calendar.getInstance();
            calOrigin.setTimeZone(timeZoneUTC0);
            calOrigin.setTimeInMillis(originalDate);
            int diffCurrent_year = calDiffCurrent.get(Calendar.YEAR);
            int diffCurrent_month = calDiffCurrent.get(Calendar.MONTH) + 1;
            int diffCurrent_day = calDiffCurrent.get(Calendar.DATE);
            int origin_year = calOrigin.get(Calendar.YEAR);
            int origin_month = calOrigin.get(Calendar.MONTH) + 1;
            int origin_day = calOrigin.get(Calendar.DATE);
            // Bit 6 and bit 0 are saved before shifting, because the shift drops whichever one
            // falls off the 7-bit range and it must wrap to the other end.
            int fisrt = iDay & (0x01 << 6);
            int last = iDay & 0x01;
            // Times on the same UTC calendar date leave the mask unchanged, even when they differ
            // by hours.
            if (diffCurrent_day != origin_day || diffCurrent_month != origin_month || diffCurrent_year != origin_year) {
                // An earlier diffCurrent rotates left. For example 65 (binary 1000001) becomes
                // 130, is masked to 2, and then gains bit 0 from the saved bit 6, giving 3.
                if (diffCurrent < originalDate) {
                    iDay = iDay << 1;
                    iDay = iDay & 0x7f;
                    if (fisrt > 0) {
                        iDay = iDay | 0x1;
                    }
                } else if (diffCurrent > originalDate) {
                    iDay = iDay >> 1;
                    iDay = iDay & 0x7f;
                    if (last > 0) {
                        iDay = iDay | (0x01 << 6);
                    }
                }
            }
        }
        return iDay;
    }

    /**
     * Logs the given epoch milliseconds formatted in UTC at verbose level and returns an empty
     * string.
     */
    private String PrintEx(long thoiGianServer) {
        TimeZone timeZoneUTC0 = TimeZone.getTimeZone("UTC");
        TimeZone timeZone = TimeZone.getDefault();
        SimpleDateFormat simpleDateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormatUTC.setTimeZone(timeZoneUTC0);
        SimpleDateFormat simpleDateFormatCurent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormatCurent.setTimeZone(timeZone);
        Log.v("PrintEx","PrintExUTC : " +simpleDateFormatUTC.format(thoiGianServer));

        return "";
    }

}
