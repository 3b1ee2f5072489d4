/*
 * Provides a three-wheel time picker (AM/PM, hour 01–12, minute 00–59) and converts between its
 * 12-hour wheel positions and 24-hour epoch-millisecond times. Each constructor inflates the
 * layout and then wires the wheels, so the wheels exist before any getter or setter runs. Getters
 * rebuild the label lists and read the label at each wheel's current position, then place the hour
 * and minute onto today's date in local time or UTC. Setters go the other way and pick wheel
 * indices from a timestamp. Any wheel change reports the local-time result to the registered
 * listener.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.garrirex.messenger.Interface.OnPickerSelectListener;
import com.garrirex.messenger.R;
import com.wx.wheelview.adapter.SimpleWheelAdapter;
import com.wx.wheelview.common.WheelData;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class CustomTimePicker extends RelativeLayout{

    public static final String TAG = CustomTimePicker.class.getSimpleName();

    private WheelView wheelViewTime, wheelViewHour, wheelViewMin;

    private OnPickerSelectListener onPickerSelectListener;

    private Context context;

    public CustomTimePicker(Context context) {
        super(context);
        this.context = context;
        // Inflation must come before initWheelView, whose findViewById lookups only find the
        // wheels once this layout is attached to this view.
        LayoutInflater.from(context).inflate(R.layout.view_custom_time_picker, this, true);
        initWheelView();
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_custom_time_picker, this, true);
        initWheelView();
    }

    public CustomTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_custom_time_picker, this, true);
        initWheelView();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();

        // Highlight band behind the middle (selected) row of the five visible rows
        int baseInterval = measuredHeight / 5;
        // With a height of 500 px, baseInterval is 100, so the band spans y 200 to 300; the
        // rectangle is drawn before super.dispatchDraw so the wheels paint over it.
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.green_new_bg_time_picker));
        canvas.drawRect(0, baseInterval * 2, measuredWidth, baseInterval * 3, paint);

        super.dispatchDraw(canvas);
    }

    public long getTimeMillis() {
        // Keeps today's local date, and the seconds and milliseconds of the current instant,
        // changing only hour and minute.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, getHour());
        calendar.set(Calendar.MINUTE, getMin());
        return calendar.getTimeInMillis();
    }

    public long getTimeMillisUTC0_2() {
        // The date comes from the current instant in UTC, which can differ from the local date
        // near midnight; seconds and milliseconds are zeroed.
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeZone(utc);
        cal1.setTimeInMillis(System.currentTimeMillis());
        cal1.set(Calendar.HOUR_OF_DAY, getHour());
        cal1.set(Calendar.MINUTE, getMin());
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        return cal1.getTimeInMillis();
    }

    public long getTimeMillisUTC0() {
        // The local calendar date is copied onto a UTC calendar, so the result is the picked hour
        // and minute on the local day, read as UTC; for example, a local date of the 5th with
        // 09:30 picked gives 09:30 UTC on the 5th, even if UTC is still on the 4th.
        Calendar localCal = Calendar.getInstance();
        localCal.setTimeInMillis(System.currentTimeMillis());

        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeZone(utc);
        cal1.setTimeInMillis(System.currentTimeMillis());
        cal1.set(Calendar.YEAR, localCal.get(Calendar.YEAR));
        cal1.set(Calendar.MONTH, localCal.get(Calendar.MONTH));
        cal1.set(Calendar.DAY_OF_MONTH, localCal.get(Calendar.DAY_OF_MONTH));
        cal1.set(Calendar.HOUR_OF_DAY, getHour());
        cal1.set(Calendar.MINUTE, getMin());
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        return cal1.getTimeInMillis();
    }

    public String getPickerTime() {
        // Uses the 24-hour value from getHour, so 12 AM shows as 00:xx and 3 PM as 15:xx.
        String hour = String.format("%02d", getHour());
        String min = String.format("%02d", getMin());
        return hour + ":" + min;
    }

    // Converts the 12-hour wheel selection plus AM/PM into a 24-hour value
    public int getHour() {
        // The hour list is rebuilt on each call, and the wheel position indexes it, so position 2
        // is the label "03". With PM, that gives 15; "12" with PM stays 12.
        int inputHour = Integer.parseInt(getHourList().get(wheelViewHour.getCurrentPosition()).getName());
        int resultHour = inputHour;
        if ((inputHour == 12) && (wheelViewTime.getCurrentPosition() == 0)) {
            resultHour = 0;
        } else if ((inputHour != 12) && (wheelViewTime.getCurrentPosition() == 1)) {
            resultHour += 12;
        }
        return resultHour;
    }

    public int getMin() {
        // Minute labels start at 00, so the label at a position equals that position as a number.
        return Integer.parseInt(getMinList().get(wheelViewMin.getCurrentPosition()).getName());
    }

    public void setTimeInMillis(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // The 24-hour value is folded to 12-hour: 0 becomes 12 AM (hour index 11), 13 becomes 1 PM
        // (index 0), and 12 becomes 12 PM (index 11).
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 12) {
            hour = hour - 12;
            wheelViewTime.setSelection(1);
        } else {
            wheelViewTime.setSelection(0);
        }
        if (hour == 0) {
            hour = 12;
        }
        int min = calendar.get(Calendar.MINUTE);
        wheelViewHour.setSelection(hour - 1);
        wheelViewMin.setSelection(min);
    }

    public void setTimeInMillisUTC0(long timeInMillis) {
        // Same mapping as setTimeInMillis, but the hour and minute are read in UTC instead of the
        // default time zone.
        TimeZone localTimeZone = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(localTimeZone);
        calendar.setTimeInMillis(timeInMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 12) {
            hour = hour - 12;
            wheelViewTime.setSelection(1);
        } else {
            wheelViewTime.setSelection(0);
        }
        if (hour == 0) {
            hour = 12;
        }
        int min = calendar.get(Calendar.MINUTE);
        wheelViewHour.setSelection(hour - 1);
        wheelViewMin.setSelection(min);
    }

    public void initWheelView() {
        wheelViewTime = findViewById(R.id.wheelview_time);
        // The AM/PM wheel shows three rows and does not loop, since it holds only two items.
        wheelViewTime.setWheelAdapter(new SimpleWheelAdapter(context));
        wheelViewTime.setWheelData(getTimeList());
        wheelViewTime.setWheelSize(3);
        wheelViewTime.setLoop(false);
        wheelViewTime.setStyle(getWheelStyle());

        wheelViewHour = findViewById(R.id.wheelview_hour);
        wheelViewHour.setWheelAdapter(new SimpleWheelAdapter(context));
        wheelViewHour.setWheelData(getHourList());
        // Five visible rows on the hour and minute wheels match the five bands that dispatchDraw
        // divides the height into.
        wheelViewHour.setWheelSize(5);
        wheelViewHour.setLoop(true);
        wheelViewHour.setStyle(getWheelStyle());

        wheelViewMin = findViewById(R.id.wheelview_min);
        wheelViewMin.setWheelAdapter(new SimpleWheelAdapter(context));
        wheelViewMin.setWheelData(getMinList());
        wheelViewMin.setWheelSize(5);
        wheelViewMin.setLoop(true);
        wheelViewMin.setStyle(getWheelStyle());

        // Listeners are attached after the data is set, and all three wheels share one listener.
        wheelViewTime.setOnWheelItemSelectedListener(onWheelItemSelectedListener);
        wheelViewHour.setOnWheelItemSelectedListener(onWheelItemSelectedListener);
        wheelViewMin.setOnWheelItemSelectedListener(onWheelItemSelectedListener);
    }

    /**
     * A change on any wheel, including AM/PM, re-reports the full time.
     */
    private WheelView.OnWheelItemSelectedListener onWheelItemSelectedListener = new WheelView.OnWheelItemSelectedListener() {

        @Override
        public void onItemSelected(int position, Object o) {
            updateCalendar();
        }
    };

    private void updateCalendar() {
        // Nothing is sent without a listener, or while the hour or minute wheel reports position
        // -1, which has no matching label.
        if (onPickerSelectListener != null
                && wheelViewHour.getCurrentPosition() != -1
                && wheelViewMin.getCurrentPosition() != -1) {
            // Always reports the local-time value from getTimeMillis, not either UTC variant.
            onPickerSelectListener.OnPickerSelect(getTimeMillis());
        }
    }

    private WheelView.WheelViewStyle getWheelStyle() {
        // A new style object is built for each wheel; only the text size and colour differ between
        // the selected row and the others.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = getResources().getColor(android.R.color.transparent);
        style.selectedTextSize = 25;
        style.selectedTextColor = getResources().getColor(R.color.gray_bottom_bar);
        style.textSize = 23;
        style.textColor = getResources().getColor(R.color.gray_new_time_picker);
        return style;
    }

    public void setOnPickerSelectListener(OnPickerSelectListener onPickerSelectListener) {
        this.onPickerSelectListener = onPickerSelectListener;
    }

    private ArrayList<WheelData> getHourList() {
        ArrayList<WheelData> wheelDataList = new ArrayList<>();
        // Labels are 01 to 12, so index equals hour minus one, the offset that the setters
        // subtract.
        for (int i = 1; i < 13; i++) {
            WheelData wheelData = new WheelData();
            if (i < 10) {
                wheelData.setName("0" + i);
            } else {
                wheelData.setName(Integer.toString(i));
            }
            wheelDataList.add(wheelData);
        }
        return wheelDataList;
    }

    private ArrayList<WheelData> getMinList() {
        ArrayList<WheelData> wheelDataList = new ArrayList<>();
        // Builds labels 00 to 59, with index equal to the minute.
        for (int i = 0; i < 60; i++) {
            WheelData wheelData = new WheelData();
            if (i < 10) {
                wheelData.setName("0" + i);
            } else {
                wheelData.setName(Integer.toString(i));
            }
            wheelDataList.add(wheelData);
        }
        return wheelDataList;
    }

    private ArrayList<WheelData> getTimeList() {
        ArrayList<WheelData> wheelDataList = new ArrayList<>();
        WheelData wheelData = new WheelData();
        // AM must stay at index 0 and PM at index 1, because getHour and both setters use these
        // positions.
        wheelData.setName("AM");
        wheelDataList.add(wheelData);

        WheelData wheelData2 = new WheelData();
        wheelData2.setName("PM");
        wheelDataList.add(wheelData2);

        return wheelDataList;
    }

}
