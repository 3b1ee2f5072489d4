/*
 * Shows a schedule shared in a chat message: the title as text or as a voice clip, the time and
 * day in the child's timezone, a role-dependent hint and status line, and action buttons.
 * setSchedule must run before any click, because onClick, isInitiator and the API callback read
 * the fields it stores. A tap either opens EventAddActivity or posts an accept, cancel or reject
 * action through ApiScheduleCallback. A successful action reloads the schedule by id, and the
 * reloaded schedule goes back through setSchedule to redraw the whole view. Failed requests leave
 * the view unchanged.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrirex.messenger.Activity.ChatBasicActivity;
import com.garrirex.messenger.Activity.ChildChatActivity;
import com.garrirex.messenger.Activity.EventAddActivity;
import com.garrirex.messenger.Activity.FennecBasicActivity;
import com.garrirex.messenger.Api.ApiScheduleCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.RoomMessage;
import com.garrirex.messenger.Module.Schedule;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class MessageSchedule extends LinearLayout implements View.OnClickListener {

    public static final String TAG = MessageSchedule.class.getSimpleName();

    private TextView tvScheduleHint, tvScheduleTitle, tvScheduleTime, tvScheduleStatus, tvScheduleModify;
    private TextView tvScheduleCancel, tvScheduleConfirm;
    private VoiceButton voiceScheduleTitle;
    private RelativeLayout rlControl;

    /**
     * The fields from here down are stored by setSchedule and reused by the click handler and the
     * reload callback.
     */
    private Schedule schedule;
    private FennecBasicActivity fennecBasicActivity;
    private String roomId, roomMessageId;

    public MessageSchedule(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_message_schedule, this, true);

        initView();
    }

    public MessageSchedule(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_message_schedule, this, true);

        initView();
    }

    public MessageSchedule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_message_schedule, this, true);

        initView();
    }

    private void initView() {
        rlControl = findViewById(R.id.rl_control);
        voiceScheduleTitle = findViewById(R.id.voice_schedule_title);
        tvScheduleHint = findViewById(R.id.tv_schedule_hint);
        tvScheduleTitle = findViewById(R.id.tv_schedule_title);
        tvScheduleTime = findViewById(R.id.tv_schedule_time);
        tvScheduleStatus = findViewById(R.id.tv_schedule_status);
        tvScheduleModify = findViewById(R.id.tv_schedule_modify);

        tvScheduleCancel = findViewById(R.id.tv_schedule_cancel);
        tvScheduleCancel.setOnClickListener(this);
        tvScheduleConfirm = findViewById(R.id.tv_schedule_confirm);
        tvScheduleConfirm.setOnClickListener(this);
    }

    /**
     * Fully redraws the view from the given schedule, so it is also the refresh path after a
     * reload. The schedule's initiator and child must be non-null.
     */
    public void setSchedule(String roomId, String roomMessageId, Schedule schedule, FennecBasicActivity fennecBasicActivity) {
        this.roomId = roomId;
        this.roomMessageId = roomMessageId;
        this.schedule = schedule;
        this.fennecBasicActivity = fennecBasicActivity;

        // A positive voice value means the title is handed to VoiceButton.initVoice; otherwise it
        // is shown as plain text.
        if (schedule.voice > 0) {
            voiceScheduleTitle.setVisibility(VISIBLE);
            voiceScheduleTitle.initVoice(schedule.title);
            tvScheduleTitle.setVisibility(GONE);

        } else {
            voiceScheduleTitle.setVisibility(GONE);
            tvScheduleTitle.setVisibility(VISIBLE);
            tvScheduleTitle.setText(schedule.title);
        }

        tvScheduleTime.setText(getFormattedScheduleDateTime(schedule));

        if (isInitiator()) {
            tvScheduleHint.setText(getResources().getString(R.string.schedule_message_hint_initiator));

        } else {
            // Other users see a hint naming the initiator.
            tvScheduleHint.setText(String.format(getResources().getString(R.string.schedule_message_hint_applier), schedule.initiator.getName()));
        }
        // The modify label is hidden on every call.
        tvScheduleModify.setVisibility(GONE);

        // Button visibility is set before the status text, and both depend on status and on
        // whether the current user is the initiator.
        setControlButton(schedule.status);

        // The pending text is shown only to the initiator. Any other value leaves the status
        // text unchanged.
        switch (schedule.status) {
            case Constant.SCHEDULE_STATUS_PENDING:
                tvScheduleStatus.setText(isInitiator() ? getResources().getString(R.string.schedule_status_pending) : "");
                break;

            case Constant.SCHEDULE_STATUS_NORMAL:
                tvScheduleStatus.setText(getResources().getString(R.string.schedule_status_accept));
                break;

            case Constant.SCHEDULE_STATUS_DELETE:
                tvScheduleStatus.setText(getResources().getString(R.string.schedule_status_delete));
                break;

            case Constant.SCHEDULE_STATUS_REJECT:
                tvScheduleStatus.setText(getResources().getString(R.string.schedule_status_reject));
                break;

            case Constant.SCHEDULE_STATUS_CANCEL:
                tvScheduleStatus.setText(getResources().getString(R.string.schedule_status_cancel));
                break;
        }
    }

    /**
     * If current user is initiator
     */
    private boolean isInitiator() {
        // Compares the initiator's _id with the user id stored in shared preferences. A null _id
        // would throw here.
        if (schedule.initiator._id.equals(SharedPreferenceUtils.getUserID(getContext()))) {
            return true;
        }
        return false;
    }

    /**
     * Child chats never show controls. At SCHEDULE_STATUS_NORMAL only the initiator sees a single
     * Cancel. At SCHEDULE_STATUS_PENDING the initiator gets Cancel and others get Reject plus
     * Accept. Every other status hides the controls.
     */
    private void setControlButton(int status) {
        // The role and status checks are skipped entirely when the host activity is a
        // ChildChatActivity.
        if (fennecBasicActivity instanceof ChildChatActivity) {
            rlControl.setVisibility(GONE);

        } else {
            switch (status) {
                case Constant.SCHEDULE_STATUS_NORMAL:
                    // In the accepted state non-initiators see no controls. The initiator sees
                    // only the cancel button.
                    rlControl.setVisibility(isInitiator() ? VISIBLE : GONE);

                    tvScheduleCancel.setText(getResources().getString(R.string.cancel));
                    tvScheduleConfirm.setVisibility(GONE);
                    break;

                case Constant.SCHEDULE_STATUS_PENDING:
                    rlControl.setVisibility(VISIBLE);
                    if (isInitiator()) {
                        tvScheduleCancel.setText(getResources().getString(R.string.cancel));
                        tvScheduleConfirm.setVisibility(GONE);

                    } else {
                        // The same left button reads Reject for other users, and onClick turns
                        // that into a "reject" action.
                        tvScheduleCancel.setText(getResources().getString(R.string.reject));
                        tvScheduleConfirm.setVisibility(VISIBLE);
                        tvScheduleConfirm.setText(getResources().getString(R.string.accept));
                    }
                    break;

                default:
                    rlControl.setVisibility(GONE);
                    break;
            }
        }
    }

    /**
     * Joins the time and the day, then adds the repeat text for repeating schedules. With an
     * English locale and no repeat, a typical result is "09:30 am, Mar 05".
     */
    private String getFormattedScheduleDateTime(Schedule schedule) {
        String strRepeatTime = Utils.getRepeatTime(getContext(), schedule.repeat);

        // Only the time part is lowercased, so "09:30 AM" becomes "09:30 am" while the day keeps
        // its capital letter.
        String scheduleTime = getAMPMTime(schedule.date, schedule.child.timezoneId, Locale.getDefault()).toLowerCase();
        String scheduleDay = getEventDate(schedule.date, schedule.child.timezoneId, Locale.getDefault());

        // A positive repeat value appends the repeat description, with its first letter lowered to
        // fit mid-sentence.
        if (schedule.repeat > 0) {
            return scheduleTime + ", " + scheduleDay + ", "
                    + Utils.lowerFirstLetter(strRepeatTime);
        } else {
            return scheduleTime + ", " + scheduleDay;
        }
    }

    /**
     * get time value
     */
    private String getAMPMTime(long timeInMils, String timeZone, Locale locale) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(timeInMils);

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", locale);
        // The formatter's zone decides the output; the calendar only carries the instant.
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(calendar.getTime());
    }

    /**
     * get month and day value
     */
    private String getEventDate(long timeInMils, String timeZone, Locale locale) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(timeInMils);

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", locale);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(calendar.getTime());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_schedule_confirm:
                // The initiator path opens EventAddActivity for REQUEST_MODIFY_EVENT with the schedule
                // and message ID. The host must be a ChatBasicActivity for the cast to succeed.
                if (isInitiator()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(ChatBasicActivity.TAG, true);
                    bundle.putParcelable(Schedule.TAG, schedule);
                    bundle.putString(RoomMessage.TAG, roomMessageId);

                    ((ChatBasicActivity) fennecBasicActivity).startActivityForResult(new Intent().putExtras(bundle).setClass(fennecBasicActivity, EventAddActivity.class),
                            ChatBasicActivity.REQUEST_MODIFY_EVENT);

                } else {
                    // For other users the confirm button is Accept, so it posts the "accept"
                    // action.
                    ApiScheduleCallback.getInstance().postScheduleAction(getContext(), roomId, schedule._id, "accept", mApiCallback);

                }
                break;

            case R.id.tv_schedule_cancel:
                // One button serves both roles: the initiator sends "cancel" and anyone else sends
                // "reject", matching the labels set in setControlButton.
                ApiScheduleCallback.getInstance().postScheduleAction(getContext(), roomId, schedule._id, isInitiator() ? "cancel" : "reject", mApiCallback);
                break;
        }
    }

    /**
     * One callback handles both requests and tells them apart by requestCode, which chains an
     * action into a reload.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            // Assumes the API hands back a JSONObject; any other type would fail this cast.
            JSONObject responseObject = (JSONObject) response;

            // Only an explicit success of true is acted on. A missing or false flag is silently
            // ignored.
            if (responseObject != null && responseObject.has("success") && responseObject.optBoolean("success")) {
                switch (requestCode) {
                    // Schedule action done: reload the schedule
                    case ApiConstant.POST_SCHEDULE_ACTION:
                        // After an action, the schedule is fetched again by id through this same
                        // callback.
                        ApiScheduleCallback.getInstance().getScheduleFromID(getContext(), schedule._id, mApiCallback);
                        break;

                    // Schedule loaded: refresh the view
                    case ApiConstant.GET_SCHEDULE_FROM_ID:
                        // The reloaded schedule replaces the stored one before the view is
                        // redrawn, so later clicks use the updated status.
                        schedule = new Schedule(responseObject.optJSONObject("schedule"));
                        setSchedule(roomId, roomMessageId, schedule, fennecBasicActivity);
                        break;
                }
            }
        }

        // Failures do nothing, so the buttons and status keep their previous state.
        @Override
        public void onFailure(int requestCode, Object response, Context context) {

        }
    };
}
