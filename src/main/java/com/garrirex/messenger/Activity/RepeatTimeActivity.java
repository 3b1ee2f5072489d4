/*
 * Lets the user pick how a time slot repeats and returns the choice to the calling screen as an
 * activity result. The incoming extras give three things: the starting repeat bitmask, whether the
 * today/tomorrow rows replace the never row, and an optional BanTime. When a BanTime is given, its
 * start and end are moved to today's date before being shown and returned. Weekday rows toggle
 * single bits of the mask while the screen stays open. The done button, never, every day, today
 * only and tomorrow only each finish with a result holding "repeat", plus "start_time" and
 * "end_time" when a BanTime was given.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.Utils;

import java.util.Calendar;
import java.util.TimeZone;

public class RepeatTimeActivity extends ToolbarActivity implements View.OnClickListener {
    public static final String TAG = RepeatTimeActivity.class.getSimpleName();

    /**
     * Time slot passed in by the caller, or null when no BanTime extra was sent. Its start and end
     * may be rewritten in initView and are copied into every result bundle.
     */
    private BanTime mTime;
    /**
     * Weekday bitmask: Sunday 1, Monday 2, Tuesday 4, Wednesday 8, Thursday 16, Friday 32,
     * Saturday 64. So 127 means every day and 0 means no repeat; Monday plus Friday gives 2 + 32 =
     * 34.
     */
    private int repeat = 0;
    /**
     * When true, the never row is hidden and the today-only and tomorrow-only rows are shown in
     * its place.
     */
    private boolean isOffset = false;

    private LinearLayout llWeek, llNever, llTodayOnly, llTomorrowOnly;
    private TextView tvNever, tvEveryDay, tvEveryWeek, tvTodayOnly, tvTomorrowOnly;
    private TextView tvMonday, tvTuesday, tvWednesday, tvThursday, tvFriday, tvSaturday, tvSunday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_time);
        initToolbar(getResources().getString(R.string.title_repeat), null, getResources().getString(R.string.done));

        // Each extra is optional; a missing one leaves the field default (repeat 0, offset false,
        // no time slot).
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("repeat")) {
                repeat = getIntent().getExtras().getInt("repeat", 0);
            }
            if (getIntent().getExtras().containsKey("offset")) {
                isOffset = getIntent().getExtras().getBoolean("offset", false);
            }
            if (getIntent().getExtras().containsKey(BanTime.TAG)) {
                mTime = getIntent().getExtras().getParcelable(BanTime.TAG);
            }
        }

        // Must run after the extras are read, since it uses isOffset, repeat and mTime to set
        // visibility, check marks and labels.
        initView();
    }

    private void initView() {
        // Done returns whatever mask the weekday toggles have built so far, with no offset extra.
        setTvRightOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putInt("repeat", repeat);

            if (mTime != null) {
                bundle.putLong("start_time", mTime.startTime);
                bundle.putLong("end_time", mTime.endTime);
            }

            setResult(RESULT_OK, new Intent().putExtras(bundle));
            finish();
        });

        llWeek = findViewById(R.id.repeat_week_list);
        llNever = findViewById(R.id.ll_never);
        // The never row and the today/tomorrow pair are shown as alternatives, chosen by isOffset.
        llNever.setVisibility(isOffset ? View.GONE : View.VISIBLE);
        llTodayOnly = findViewById(R.id.ll_today_only);
        llTodayOnly.setVisibility(isOffset ? View.VISIBLE : View.GONE);
        llTomorrowOnly = findViewById(R.id.ll_tomorrow_only);
        llTomorrowOnly.setVisibility(isOffset ? View.VISIBLE : View.GONE);

        tvNever = findViewById(R.id.tv_never);
        tvNever.setOnClickListener(this);
        tvTodayOnly = findViewById(R.id.tv_today_only);
        tvTodayOnly.setOnClickListener(this);
        tvTomorrowOnly = findViewById(R.id.tv_tomorrow_only);
        tvTomorrowOnly.setOnClickListener(this);
        tvEveryDay = findViewById(R.id.tv_every_day);
        tvEveryDay.setOnClickListener(this);
        tvEveryWeek = findViewById(R.id.tv_every_week);
        tvEveryWeek.setOnClickListener(this);

        tvMonday = findViewById(R.id.tv_every_monday);
        tvTuesday = findViewById(R.id.tv_every_tuesday);
        tvWednesday = findViewById(R.id.tv_every_wednesday);
        tvThursday = findViewById(R.id.tv_every_thursday);
        tvFriday = findViewById(R.id.tv_every_friday);
        tvSaturday = findViewById(R.id.tv_every_saturday);
        tvSunday = findViewById(R.id.tv_every_sunday);

        // Sets the weekday tags and click listeners. This must happen before any weekday row can
        // be tapped, because onClick casts each row's tag to boolean.
        setCursorView();

        if (mTime != null) {
            // Start and end are read as UTC fields, while current below uses the device's default
            // time zone. So the check compares the UTC date of the slot with the local date of
            // now.
            final TimeZone timezone = TimeZone.getTimeZone("UTC");

            final Calendar startCal = Calendar.getInstance();
            startCal.setTimeZone(timezone);
            startCal.setTimeInMillis(mTime.startTime);

            final Calendar endCal = Calendar.getInstance();
            endCal.setTimeZone(timezone);
            endCal.setTimeInMillis(mTime.endTime);

            final Calendar current = Calendar.getInstance();
            current.setTimeInMillis(System.currentTimeMillis());
            // When the dates differ, only year, month and day are replaced, keeping the UTC time
            // of day. For example, a start of 08:00 UTC on an earlier day becomes 08:00 UTC on
            // today's date, and the end gets the same date fields set.
            if (startCal.get(Calendar.YEAR) != current.get(Calendar.YEAR) || startCal.get(Calendar.MONTH) != current.get(Calendar.MONTH) || startCal.get(Calendar.DAY_OF_MONTH) != current.get(Calendar.DAY_OF_MONTH)) {
                startCal.set(Calendar.YEAR, current.get(Calendar.YEAR));
                startCal.set(Calendar.MONTH, current.get(Calendar.MONTH));
                startCal.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
                endCal.set(Calendar.YEAR, current.get(Calendar.YEAR));
                endCal.set(Calendar.MONTH, current.get(Calendar.MONTH));
                endCal.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));

                // Writing back into mTime means the adjusted times, not the originals, go into
                // every result bundle and into the labels below.
                mTime.startTime = startCal.getTimeInMillis();
                mTime.endTime = endCal.getTimeInMillis();
            }

            // today 설정하기

            String text1 = String.format(getResources().getString(R.string.repeat_today_only3), Utils.getMonthDayTextUTC0(mTime.startTime));
            tvTodayOnly.setText(text1);

            // tomorrow 설정하기

            String text2 = String.format(getResources().getString(R.string.repeat_tomorrow_only3), Utils.getMonthDayTextUTC0(mTime.startTime + 24 * 60 * 60 * 1000L));
            // The tomorrow label uses the start time plus 86,400,000 ms (24 × 60 × 60 × 1000),
            // formatted as a UTC month and day.
            tvTomorrowOnly.setText(text2);
        }
    }

    /**
     * Shows the weekday list only when some repeat bit is set, then marks each weekday from the
     * list returned by Utils.getRepeatList(repeat). Sunday is read from index 6, down to Saturday
     * at index 0.
     */
    private void setCursorView() {
        if (repeat > 0) {
            llWeek.setVisibility(View.VISIBLE);
        } else {
            llWeek.setVisibility(View.GONE);
        }

        setListSelect(tvSunday, (Boolean) Utils.getRepeatList(repeat).get(6));
        setListSelect(tvMonday, (Boolean) Utils.getRepeatList(repeat).get(5));
        setListSelect(tvTuesday, (Boolean) Utils.getRepeatList(repeat).get(4));
        setListSelect(tvWednesday, (Boolean) Utils.getRepeatList(repeat).get(3));
        setListSelect(tvThursday, (Boolean) Utils.getRepeatList(repeat).get(2));
        setListSelect(tvFriday, (Boolean) Utils.getRepeatList(repeat).get(1));
        setListSelect(tvSaturday, (Boolean) Utils.getRepeatList(repeat).get(0));
    }

    @SuppressWarnings("deprecation")
    private void setListSelect(TextView text, boolean isRepeat) {
        if (isRepeat) {
            text.setTag(true);
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_icon_check_blue), null);
        } else {
            text.setTag(false);
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        text.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.tv_never:
                repeat = 0;
                bundle.putInt("repeat", repeat);
                if (mTime != null) {
                    bundle.putLong("start_time", mTime.startTime);
                    bundle.putLong("end_time", mTime.endTime);
                }
                setResult(RESULT_OK, intent.putExtras(bundle));
                finish();
                break;
            case R.id.tv_today_only:
                repeat = 0;
                bundle.putInt("repeat", repeat);
                // Offset 0 marks today only and tomorrow only sends 1; both force repeat to 0.
                bundle.putInt("offset", 0);
                if (mTime != null) {
                    bundle.putLong("start_time", mTime.startTime);
                    bundle.putLong("end_time", mTime.endTime);
                }
                setResult(RESULT_OK, intent.putExtras(bundle));
                finish();
                break;
            case R.id.tv_tomorrow_only:
                repeat = 0;
                bundle.putInt("repeat", repeat);
                bundle.putInt("offset", 1);
                if (mTime != null) {
                    bundle.putLong("start_time", mTime.startTime);
                    bundle.putLong("end_time", mTime.endTime);
                }
                setResult(RESULT_OK, intent.putExtras(bundle));
                finish();
                break;
            case R.id.tv_every_week:
                // Reveals the weekday list and clears the mask only if the list was hidden. When
                // the list is already shown, the tap does nothing.
                if (llWeek.getVisibility() == View.GONE) {
                    llWeek.setVisibility(View.VISIBLE);
                    repeat = 0;
                }
                break;
            case R.id.tv_every_day:
                // 127 is the sum of all seven weekday bits, 1 + 2 + 4 + 8 + 16 + 32 + 64.
                repeat = 127;
                bundle.putInt("repeat", repeat);
                if (mTime != null) {
                    bundle.putLong("start_time", mTime.startTime);
                    bundle.putLong("end_time", mTime.endTime);
                }
                setResult(RESULT_OK, intent.putExtras(bundle));
                finish();
                break;
            case R.id.tv_every_sunday:
                // Flip the tag first, then add the day's weight if it is now checked or subtract
                // it if unchecked, so the mask stays in step with the tags. Sunday's weight is 1,
                // and each following day doubles up to Saturday at 64.
                view.setTag(!(boolean) view.getTag());
                if ((boolean) view.getTag()) {
                    repeat++;
                    tvSunday.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_icon_check_blue), null);
                } else {
                    repeat--;
                    tvSunday.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                break;
            case R.id.tv_every_monday:
                view.setTag(!(boolean) view.getTag());
                if ((boolean) view.getTag()) {
                    repeat += 2;
                    tvMonday.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_icon_check_blue), null);
                } else {
                    repeat -= 2;
                    tvMonday.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                break;
            case R.id.tv_every_tuesday:
                view.setTag(!(boolean) view.getTag());
                if ((boolean) view.getTag()) {
                    repeat += 4;
                    tvTuesday.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_icon_check_blue), null);
                } else {
                    repeat -= 4;
                    tvTuesday.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                break;
            case R.id.tv_every_wednesday:
                view.setTag(!(boolean) view.getTag());
                if ((boolean) view.getTag()) {
                    repeat += 8;
                    tvWednesday.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_icon_check_blue), null);
                } else {
                    repeat -= 8;
                    tvWednesday.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                break;
            case R.id.tv_every_thursday:
                view.setTag(!(boolean) view.getTag());
                if ((boolean) view.getTag()) {
                    repeat += 16;
                    tvThursday.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_icon_check_blue), null);
                } else {
                    repeat -= 16;
                    tvThursday.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                break;
            case R.id.tv_every_friday:
                view.setTag(!(boolean) view.getTag());
                if ((boolean) view.getTag()) {
                    repeat += 32;
                    tvFriday.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_icon_check_blue), null);
                } else {
                    repeat -= 32;
                    tvFriday.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                break;
            case R.id.tv_every_saturday:
                view.setTag(!(boolean) view.getTag());
                if ((boolean) view.getTag()) {
                    repeat += 64;
                    tvSaturday.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.new_icon_check_blue), null);
                } else {
                    repeat -= 64;
                    tvSaturday.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                break;
        }
    }
}
