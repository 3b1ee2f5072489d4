/*
 * Shows one month as a header label and a horizontal strip of days, with arrows to step between
 * months. One UTC Calendar holds the shown month: arrows and moveToDay change it in place, and
 * setCalendarView then redraws the header and passes that Calendar to the adapter. When a day is
 * tapped, the adapter calls back into OnItemClick. That scrolls the strip so up to three earlier
 * days stay visible, puts the item decoration in click mode on that day, and forwards the date to
 * an outside listener. Any scroll switches the decoration back to scroll mode.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.HorizontalCalendarAdapter;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Module.CalendarDate;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SpacesItemDecoration;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class HorizontalCalendar extends LinearLayout implements OnAdapterItemClickListener, View.OnClickListener {
    public static final String TAG = HorizontalCalendar.class.getSimpleName();
    private TextView tvMonth;
    private RecyclerView recyclerView;
    /**
     * Month being shown. It is changed in place, so the adapter and header always follow it after
     * setCalendarView runs.
     */
    private Calendar mCalendar;
    private Context context;
    private ImageView imgLeft;
    private ImageView imgRight;
    private HorizontalCalendarAdapter mAdapter;
    private OnAdapterItemClickListener onAdapterItemClickListener;
    private SpacesItemDecoration itemDecoration;

    /**
     * Each constructor inflates the layout into this view before calling initView, because
     * initView looks up the child views by id inside that layout.
     */
    public HorizontalCalendar(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_horizontal_calendar, this, true);
        initView();
    }

    public HorizontalCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_horizontal_calendar, this, true);
        initView();

    }

    public HorizontalCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_horizontal_calendar, this, true);
        initView();
    }

    private void initView() {
        //Get calendar instance and set default time to current time.
        mCalendar = Calendar.getInstance();
        // The zone is set before the current time is loaded, so DAY_OF_MONTH, MONTH and YEAR are
        // read in UTC. Near local midnight they can differ from the device's local date.
        mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        tvMonth = findViewById(R.id.tv_month);
        imgLeft = findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);
        imgRight = findViewById(R.id.img_right);
        imgRight.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);

        mAdapter = new HorizontalCalendarAdapter(context);
        itemDecoration = new SpacesItemDecoration();

        recyclerView.setAdapter(mAdapter);
        // Routes the adapter's day clicks to OnItemClick below, which scrolls and highlights
        // before notifying the outside listener.
        mAdapter.setOnAdapterItemClickListener(this);
        recyclerView.addOnScrollListener(onScrollListener);
        recyclerView.addItemDecoration(itemDecoration);

        setCalendarView();


    }

    private void setCalendarView() {

        Locale locale = context.getResources().getConfiguration().locale;

        // %tb gives the abbreviated month name in the device locale, so the header reads as the
        // short month, a comma, then the four-digit year.
        tvMonth.setText(String.format(locale, "%tb", mCalendar) + ", " + mCalendar.get(Calendar.YEAR));
        mAdapter.setData(mCalendar);
    }

    @Override
    public void OnItemClick(Parcelable mData) {
        // The adapter must pass a CalendarDate here; any other Parcelable fails this cast.
        CalendarDate date = (CalendarDate) mData;
        moveToSelectDay(date.date);
        if (onAdapterItemClickListener != null) onAdapterItemClickListener.OnItemClick(date);
    }

    @Override
    public void OnItemLongClick(Parcelable mData) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_left:
                //Previous Month
                mCalendar.add(Calendar.MONTH, -1);
                setCalendarView();
                //Move to Start
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // The cast assumes the RecyclerView's layout manager is a LinearLayoutManager.
                // After a month change the strip always restarts at the first day.
                linearLayoutManager.scrollToPositionWithOffset(0, 0);
                break;
            case R.id.img_right:
                //Next Month
                mCalendar.add(Calendar.MONTH, 1);
                setCalendarView();
                //Move to Start
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                break;
        }
    }

    /**
     * Field initializers run before any constructor body, so this listener exists by the time
     * initView registers it.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Every scroll event, however small, drops the click highlight mode and forces the
            // decorations to be redrawn.
            itemDecoration.setCalendarType(SpacesItemDecoration.CalendarType.TYPE_SCROLL);
            recyclerView.invalidateItemDecorations();
        }
    };

    /**
     * month uses Calendar's zero-based numbering, because it goes straight into Calendar.set.
     */
    public void moveToDay(int year, int month, int date) {
        mCalendar.set(year, month, date);
        setCalendarView();
        moveToSelectDay(date);
    }

    private void moveToSelectDay(int date) {
        // Days 1 to 3 would give a negative target, so the strip is pinned to the start instead.
        if (date <= 3) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        } else {
            // Item positions are zero-based, so day d sits at d - 1. Example: date 10 gives
            // position 9, and the strip scrolls to position 6, leaving days 7 to 9 visible before
            // it.
            int position = date - 1;
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position - 3, 0);
        }
        itemDecoration.setCalendarType(SpacesItemDecoration.CalendarType.TYPE_CLICK);
        itemDecoration.setClickPosition(date - 1);
        recyclerView.invalidateItemDecorations();
    }

    /**
     * May be null; OnItemClick checks for null before forwarding.
     */
    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }
}
