/*
 * Shows a year, month and day wheel and reports the chosen date to a listener as epoch
 * milliseconds. On construction it captures the current date, builds year entries from 1970 up to
 * the current year, twelve months and the current month's days, and selects today. A year or month
 * change rebuilds the day list to that month's length, keeps or clamps the day, then reports. The
 * day-level update parses the full date and calls the listener. One shared Calendar holds today,
 * then the month used for the day count, then the result.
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
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.wx.wheelview.adapter.SimpleWheelAdapter;
import com.wx.wheelview.common.WheelData;
import com.wx.wheelview.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CustomBirthdayPicker extends RelativeLayout {

    final public static String TAG = CustomBirthdayPicker.class.getSimpleName();

    /**
     * Entries carry numbers in their ids: the year itself, the month as 0 to 11, and the day as 1
     * to N. The update methods read these ids rather than the display names.
     */
    private ArrayList<WheelData> yearList = new ArrayList<>();
    private ArrayList<WheelData> monthList = new ArrayList<>();
    private ArrayList<WheelData> dayList = new ArrayList<>();
    private Context context;
    /**
     * Set to now in initWheelView, then reused by the update methods. It holds the selected month
     * for the day count, and then the full date whose milliseconds go to the listener.
     */
    private Calendar calendar;
    private WheelView wheelViewYear;
    private WheelView wheelViewMonth;
    private WheelView wheelViewDay;

    private OnPickerSelectListener onPickerSelectListener;

    /**
     * Filled by setList and used only for the initial selection; todayMonth is zero-based like
     * Calendar.MONTH, todayDay is one-based.
     */
    private int todayYear = 0;
    private int todayMonth = 0;
    private int todayDay = 0;

    public CustomBirthdayPicker(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_custom_birthday_picker, this, true);
        initWheelView();
    }

    public CustomBirthdayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_custom_birthday_picker, this, true);
        initWheelView();
    }

    public CustomBirthdayPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_custom_birthday_picker, this, true);
        initWheelView();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // highlight band behind the middle (selected) row of the 7 visible rows
        int item_height = (getMeasuredHeight()) / 7;
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.orange_new_bold));
        // With a measured height of 700, item_height is 100 and the band spans y 300 to 400 across
        // the full width. Integer division drops any remainder.
        canvas.drawRect(0,
                item_height * 3,
                getMeasuredWidth(),
                item_height * 4,
                paint);
        // The band is painted before the children, so the wheels, whose style background is
        // transparent, draw their text on top of it.
        super.dispatchDraw(canvas);
    }

    public void initWheelView() {

        // Must be set before setList, which reads today's fields and the current month's day count
        // from it.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        setList();

        wheelViewYear = findViewById(R.id.wheelview_year);
        wheelViewYear.setWheelAdapter(new SimpleWheelAdapter(context));
        wheelViewYear.setWheelData(yearList);
        wheelViewYear.setWheelSize(7);
        wheelViewYear.setLoop(true);
        wheelViewYear.setStyle(getWheelStyle());
        wheelViewYear.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // Passes the day wheel's current position so the same day can be kept, or clamped,
                // after the day list is rebuilt for the new month.
                updateCalendar(wheelViewDay.getCurrentPosition());
            }
        });

        wheelViewMonth = findViewById(R.id.wheelview_month);
        wheelViewMonth.setWheelAdapter(new SimpleWheelAdapter(context));
        wheelViewMonth.setWheelData(monthList);
        wheelViewMonth.setWheelSize(7);
        wheelViewMonth.setLoop(true);
        wheelViewMonth.setStyle(getWheelStyle());
        wheelViewMonth.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                updateCalendar(wheelViewDay.getCurrentPosition());
            }
        });

        wheelViewDay = findViewById(R.id.wheelview_day);
        wheelViewDay.setWheelAdapter(new SimpleWheelAdapter(context));
        wheelViewDay.setWheelData(dayList);
        wheelViewDay.setWheelSize(7);
        wheelViewDay.setLoop(true);
        wheelViewDay.setStyle(getWheelStyle());
        wheelViewDay.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                updateCalendar();
            }
        });

        // Selections come only after all three wheels are assigned, because the year and month
        // listeners read wheelViewDay. The last year entry is the current year, month position
        // equals the zero-based month, and day position is the day minus one.
        wheelViewYear.setSelection(yearList.size() - 1);
        wheelViewMonth.setSelection(todayMonth);
        wheelViewDay.setSelection(todayDay - 1);
    }

    private void setList() {

        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The range includes both ends, so if the current year is Y there are Y minus 1969 entries
        // and position 0 is 1970.
        for (int i = 1970; i <= todayYear; i++) {
            WheelData data = new WheelData();
            data.setId(i);
            data.setName(Integer.toString(i));
            yearList.add(data);
        }

        for (int i = 0; i < 12; i++) {
            WheelData data = new WheelData();
            data.setId(i);
            // The id stays zero-based while the name lookup gets the one-based month number.
            data.setName(TimeDateFormat.getDisplayNameMonth(i + 1));
            monthList.add(data);
        }

        // Uses the length of the calendar's current month, e.g. 30 for a 30-day month gives ids 1
        // to 30.
        for (int i = 1; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 1; i++) {
            WheelData data = new WheelData();
            data.setId(i);
            data.setName(Integer.toString(i));
            dayList.add(data);
        }
    }

    public void setOnPickerSelectListener(OnPickerSelectListener onPickerSelectListener) {
        this.onPickerSelectListener = onPickerSelectListener;
    }

    /**
     * A new style object per call, so each wheel gets its own instance.
     */
    private WheelView.WheelViewStyle getWheelStyle() {
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = getResources().getColor(android.R.color.transparent);
        style.selectedTextSize = 20;
        style.selectedTextColor = getResources().getColor(R.color.gray_bottom_bar);
        style.textSize = 16;
        style.textColor = getResources().getColor(R.color.gray_new_time_picker);
        return style;
    }

    /**
     * Builds a string such as year/2/15 when the month id is 1, since ids are zero-based and the
     * pattern's months are one-based. The parsed date is midnight of that day in the default time
     * zone, and those milliseconds go to the listener.
     */
    private void updateCalendar() {

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        String date = yearList.get(wheelViewYear.getCurrentPosition()).getId() + "/" + (monthList.get(wheelViewMonth.getCurrentPosition()).getId() + 1) + "/" +
                dayList.get(wheelViewDay.getCurrentPosition()).getId();

        Date formatDate = null;
        try {
             formatDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar.setTime(formatDate);

        if (onPickerSelectListener != null)
            onPickerSelectListener.OnPickerSelect(calendar.getTimeInMillis());
    }

    /**
     * The argument is a zero-based day wheel position, not a day number.
     */
    private void updateCalendar(int dayOfMonth) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM");
        String date = yearList.get(wheelViewYear.getCurrentPosition()).getId() + "/" + (monthList.get(wheelViewMonth.getCurrentPosition()).getId() + 1);

        Date formatDate = null;
        try {
            formatDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The calendar now holds the first day of the chosen month, so updateDayList's
        // getActualMaximum returns that month's length, e.g. 29 for February of a leap year.
        calendar.setTime(formatDate);

        updateDayList();

        // Clamps to the new month's last day: position 30 (day 31) with a 30-day month selects
        // position 29, which is day 30.
        if (dayOfMonth >= dayList.size())
            wheelViewDay.setSelection(dayList.size() - 1);
        else
            wheelViewDay.setSelection(dayOfMonth);
        // The day-level update then reads all three wheels and notifies the listener.
        updateCalendar();
    }

    private void updateDayList() {

        // The same list object is cleared and refilled, then handed back to the wheel so it shows
        // the new count.
        dayList.clear();

        for (int i = 1; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 1; i++) {
            WheelData data = new WheelData();
            data.setId(i);
            data.setName(Integer.toString(i));
            dayList.add(data);
        }

        wheelViewDay.setWheelData(dayList);
    }



    /**
     * Maps a zero-based month to a three-letter abbreviation, e.g. 0 gives "Jan". Any value
     * outside 0 to 11 falls through to the empty string.
     */
    private String getMonthName(int month_int) {

        switch (month_int + 1) {
            case 1:
                return "Jan";
            case 2:
                return "Feb";
            case 3:
                return "Mar";
            case 4:
                return "Apr";
            case 5:
                return "May";
            case 6:
                return "Jun";
            case 7:
                return "Jul";
            case 8:
                return "Aug";
            case 9:
                return "Sep";
            case 10:
                return "Oct";
            case 11:
                return "Nov";
            case 12:
                return "Dec";
        }
        return "";
    }
}
