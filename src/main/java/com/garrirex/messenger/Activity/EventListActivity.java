/*
 * Shows one child's schedules for a single day on a horizontal calendar strip, and lets the user
 * add, edit or delete them; users who are not a child can also change the child's time zone.
 * onCreate picks the starting day and stores it in selectedDate. That day comes either from a date
 * and zone passed in the intent for the listed actions, or from the current time in the child's
 * zone. onResume, calendar taps and successful deletes all call getScheduleList, whose response
 * fills the adapter through the shared mApiCallback. The schedule field carries the long-pressed
 * item to the delete confirmation, so those two steps must run in that order.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.EventListAdapter;
import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Api.ApiScheduleCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.TimeZoneChangeDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.CalendarDate;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Schedule;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.garrirex.messenger.Utils.Utils;
import com.garrirex.messenger.View.HorizontalCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own CustomDialogFragmentListener only for the delete confirmation; the
 * time-zone dialog uses dialogFragmentListener instead, so its clicks never reach the tag switch
 * in onDialogPositiveClick.
 */
public class EventListActivity extends ToolbarActivity implements
        CustomDialogFragmentListener {

    public static final String TAG = EventListActivity.class.getSimpleName();
    /**
     * Request code for TimezoneListActivity; onActivityResult matches on it to read the chosen
     * zone id.
     */
    public static final int REQUEST_TIME_ZONE = 1010;

    private HorizontalCalendar horizontalCalendar;
    private RecyclerView recyclerView;
    private EventListAdapter mAdapter;
    /**
     * Reused across fetches: it is cleared and refilled on each successful list response, then
     * handed to the adapter.
     */
    private ArrayList<Schedule> mList = new ArrayList<>();

    private Child mChild;
    private TextView tvTimeZone;
    /**
     * Last day tapped on the calendar strip; it is null until the first tap, and once set,
     * onResume restores selectedDate from it.
     */
    private CalendarDate calendarDate;


    private Date selectedDate; // Selected Date need TimeZone
    /**
     * Item last tapped or long-pressed; onDialogPositiveClick reads it to build the delete
     * request.
     */
    private Schedule schedule;
    private long selectDate = 0;
    /**
     * Zone id returned by TimezoneListActivity, held until the user confirms the change dialog.
     */
    private String selectId;
    /**
     * Zone the list is shown in; it is set from the intent or the child, then passed to the
     * adapter and used in getScheduleList's conversion.
     */
    private String timezoneId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        initToolbar(getResources().getString(R.string.title_event_list), null, R.drawable.icon_add);

        // The child is read only if present, yet the default branch below and initView both
        // dereference mChild.
        if (getIntent().getExtras().containsKey(Child.TAG)) {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }
        String action = getIntent().getExtras().getString("action");
        Log.d(TAG, "data_action:" + action);
        // These actions carry their own date and zone; any other action, including null, falls to
        // the current time in the child's zone.
        if ("createSchedule".equals(action) || "childAcceptSchedule".equals(action) ||
                "eventalsoreminder_action".equals(action) || "eventreminder_action".equals(action)) {
            String timezoneId = getIntent().getExtras().getString("timezoneId");
            String strDate = getIntent().getExtras().getString("date");
            this.timezoneId = timezoneId;
            // The quoted 'Z' is matched as a literal, so the formatter's zone is set to UTC
            // to read the text as a UTC timestamp; the instant is then shifted into timezoneId
            // like the current time in the default branch.
            SimpleDateFormat FullFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            FullFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dstDate = null;
            Calendar calendar = Calendar.getInstance();
            long timeMills = 0;
            try {
                dstDate = FullFormat.parse(strDate);
                calendar.setTimeZone(TimeZone.getTimeZone(timezoneId));
                timeMills = Utils.getLocalTime(dstDate.getTime(), timezoneId);
                calendar.setTimeInMillis(timeMills);
                calendar.get(Calendar.YEAR);
                calendar.get(Calendar.MONTH);
                calendar.get(Calendar.DATE);
                calendar.get(Calendar.HOUR_OF_DAY);
                calendar.get(Calendar.MINUTE);
            } catch (Exception e) {
                Log.e(TAG, "parse DateFormat Exception:" + e.toString());
            }
            // If parsing fails, timeMills stays 0, so the list opens on the day containing epoch
            // zero.
            selectedDate = new Date();
            selectedDate.setTime(timeMills);
        } else {
            // Shifts the current instant into the child's zone, so the day arithmetic on
            // selectedDate lands on the child's local day.
            timezoneId = mChild.child.timezoneId;
            Long time = Utils.getLocalTime(System.currentTimeMillis(), mChild.child.timezoneId);
            selectedDate = new Date();
            selectedDate.setTime(time);
        }
        initView();
    }

    private void initView() {
        // The toolbar's right icon opens the add screen, with the start of the selected day as the
        // default date.
        setImgRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long time = selectedDate.getTime();
                // start of the selected day
                long AddStartMills = time - time % 86400000L;
                // Example: a time of 1,000,000,000 leaves a remainder of 49,600,000, so
                // 950,400,000 is passed.
                EventAddActivity.startEventAddActivity(EventListActivity.this, mChild.child,
                        AddStartMills);
            }
        });

        horizontalCalendar = findViewById(R.id.horizontal_calendar);
        horizontalCalendar.setOnAdapterItemClickListener(onCalendarDateClickListener);
        tvTimeZone = horizontalCalendar.findViewById(R.id.tv_timezone);
        tvTimeZone.setText(Utils.getTimeZoneDisplayName(this, mChild.child.timezoneId));
        // Only users who are not a child get a clickable time-zone label; for child users it is
        // display only.
        if (!SharedPreferenceUtils.getUserIsChild(this)) {
            tvTimeZone.setOnClickListener(onClickListener);
        }
        recyclerView = findViewById(R.id.event_list);
        // The adapter is given the zone once, at creation time.
        mAdapter = new EventListAdapter(this, timezoneId);
        mAdapter.setOnAdapterItemClickListener(onEventItemClickListener);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from another screen, this restores the day the user last tapped and
        // realigns the calendar strip to it before reloading.
        if (calendarDate != null) {
            selectedDate.setTime(calendarDate.timeMillis);
        }
        if (selectedDate != null) {
            int year = TimeDateFormat.getYearInt(selectedDate.getTime());
            int month = TimeDateFormat.getMonthInt(selectedDate.getTime());
            int day = TimeDateFormat.getDayInt(selectedDate.getTime());
            horizontalCalendar.moveToDay(year, month, day);
        }
        // Reloads on every resume, so the list reflects changes made while another screen was in
        // front.
        getScheduleList();
    }

    private void getScheduleList() {
        // selectedDate need TimeZone
        long time = selectedDate.getTime();
        // Truncates to the day start in the shifted time; Utils.getUTC0Time then converts it back
        // for timezoneId before it is sent as the day's timestamp.
        long AddStartMills = time - time % 86400000L;
        Long timestamp = Utils.getUTC0Time(AddStartMills, timezoneId);
        ApiScheduleCallback.getInstance()
                .getScheduleList(this, mChild.child._id, timestamp, mApiCallback);
    }

    /**
     * Shared by the list fetch, the delete request and the child time-zone update; only the two
     * request codes below are acted on, and an unsuccessful response leaves the list unchanged.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object data) {
            JSONObject response = (JSONObject) data;
            switch (requestCode) {
                case ApiConstant.GET_SCHEDULE_LIST:
                    if (response != null && response.has("success") && response
                            .optBoolean("success")) {
                        // Clearing first means the adapter shows only the day just fetched, not an
                        // accumulation of earlier days.
                        mList.clear();
                        JSONArray jsonArray = response.optJSONArray("schedules");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Schedule schedule = new Schedule(jsonArray.optJSONObject(i));
                            // Only schedules with SCHEDULE_STATUS_NORMAL are listed.
                            if (schedule.status == Constant.SCHEDULE_STATUS_NORMAL) {
                                mList.add(schedule);
                            }
                        }
                        mAdapter.setData(mList);
                    }
                    break;
                case ApiConstant.POST_DELETE_SCHEDULE:
                    if (response != null && response.has("success") && response
                            .optBoolean("success")) {
                        // A successful delete re-fetches the same day rather than removing the row
                        // locally.
                        getScheduleList();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Object data, Context context) {
        }
    };

    private OnAdapterItemClickListener onCalendarDateClickListener = new OnAdapterItemClickListener() {

        @Override
        public void OnItemClick(Parcelable item) {
            // Remembered so that onResume can return to this day.
            calendarDate = (CalendarDate) item;
            // selectedDate is changed in place, so the add button and the delete logic see the new
            // day at once.
            selectedDate.setTime(calendarDate.timeMillis);
            getScheduleList();
        }

        @Override
        public void OnItemLongClick(Parcelable item) {

        }
    };

    private OnAdapterItemClickListener onEventItemClickListener = new OnAdapterItemClickListener() {
        @Override
        public void OnItemClick(Parcelable item) {
            schedule = (Schedule) item;
            EventAddActivity.startEventEditActivity(EventListActivity.this, schedule);
        }

        @Override
        public void OnItemLongClick(Parcelable item) {
            // Stored before the dialog opens; the positive click reads it back under the
            // delete_event tag.
            schedule = (Schedule) item;
            BasicDialogData data = new BasicDialogData(
                    getResources().getString(R.string.dialog_warning),
                    getResources().getString(R.string.dialog_delete_event_content),
                    getResources().getString(R.string.dialog_yes),
                    getResources().getString(R.string.dialog_cancel));
            openDialog(data, "delete_event",
                    getResources().getDrawable(R.drawable.new_icon_info_green));

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the current zone and the child's first name; the chosen id comes back in
            // onActivityResult under timezone_id.
            Intent intent = new Intent(EventListActivity.this,
                    TimezoneListActivity.class);
            intent.putExtra("timezone_id",
                    "" + mChild.child.timezoneId);
            intent.putExtra("first_name", "" + mChild.child.firstname);
            startActivityForResult(intent, REQUEST_TIME_ZONE);
        }
    };

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        String tag = dialog.getTag();
        switch (tag) {
            case "delete_event":
                // DST savings of the device's default zone, not timezoneId, are added when that
                // zone is in daylight time at schedule.date.
                TimeZone timeZone = TimeZone.getDefault();
                long dstValue = 0;
                if (timeZone.useDaylightTime()) {
                    if (timeZone.inDaylightTime(new Date(schedule.date))) {
                        dstValue = timeZone.getDSTSavings();
                    }
                }
                long date = 0;
                // A one-off event is sent with its own stored time; a repeating one is sent with
                // its time of day placed on the selected day.
                if (schedule.repeat == 0)
                    date = schedule.date;
                else {
                    // repeating event: keep its time, take the day from selectedDate
                    Calendar oldCal = Calendar.getInstance();
                    oldCal.setTimeInMillis(schedule.date);
                    Calendar selectCal = Calendar.getInstance();
                    selectCal.setTime(selectedDate);
                    oldCal.set(Calendar.YEAR, selectCal.get(Calendar.YEAR));
                    oldCal.set(Calendar.MONTH, selectCal.get(Calendar.MONTH));
                    oldCal.set(Calendar.DATE, selectCal.get(Calendar.DATE));
                    long delay = oldCal.getTimeInMillis();
                    date = delay;
                }
                // Adds the DST offset and subtracts one minute. Example: an event at 09:30:00 with
                // no DST becomes 09:29:00; with 3,600,000 ms of savings in effect it becomes
                // 10:29:00.
                date = date + dstValue - 60 * 1000;
                ApiScheduleCallback.getInstance()
                        .postDeleteSchedule(this, schedule._id, date, mApiCallback);

                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    private void openDialog(BasicDialogData data, String tag, Drawable drawable) {
        Bundle dialogBundle = new Bundle();
        dialogBundle.putParcelable(BasicDialogData.class.getSimpleName(), data);
        CustomBasicDialogFragment dialog = new CustomBasicDialogFragment();
        dialog.setArguments(dialogBundle);
        // The activity itself receives the clicks, which is why onDialogPositiveClick switches on
        // the tag given here.
        dialog.setCustomDialogFragmentListener(this);
        dialog.showDialog(getSupportFragmentManager(), tag, drawable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TIME_ZONE:
                if (resultCode == RESULT_OK && data != null) {
                    selectId = data.getStringExtra("timezone_id");
                    // Choosing the zone already in use does nothing; a different one first asks
                    // for confirmation, and nothing changes until the user confirms.
                    if (!selectId.equals(timezoneId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("first_name", mChild.child.firstname);
                        TimeZoneChangeDialogFragment dialog = TimeZoneChangeDialogFragment
                                .newInstance(bundle);
                        dialog.setCustomDialogFragmentListener(dialogFragmentListener);
                        dialog.showDialog(getSupportFragmentManager(),
                                "dialog_change_time_zone",
                                3, getResources()
                                        .getDrawable(R.drawable.new_icon_info_green));
                    }
                }
                break;
        }
    }

    private final CustomDialogFragmentListener dialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            // Applies the change locally before the server call, so the field, the label and the
            // in-memory child are updated without waiting for a response.
            timezoneId = selectId;
            tvTimeZone.setText(Utils.getTimeZoneDisplayName(EventListActivity.this, timezoneId));
            mChild.child.timezoneId = timezoneId;
            ApiChildCallback.getInstance().postChildTimeZone(
                    EventListActivity.this, mChild.child._id,
                    timezoneId, mApiCallback);
            dialog.dismiss();
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
        }
    };

}
