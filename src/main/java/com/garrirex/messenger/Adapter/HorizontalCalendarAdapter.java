/*
 * Lists every day of one month as a horizontal row of two-digit day numbers. setData builds one
 * CalendarDate per day from a Calendar and stores each day's epoch millis. Tapping a day hands
 * that CalendarDate to the listener registered through setOnAdapterItemClickListener, if one is
 * set.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Module.CalendarDate;
import com.garrirex.messenger.R;
import com.garrirex.messenger.ViewHolder.HorizontalCalendarHolder;

import java.util.ArrayList;
import java.util.Calendar;

public class HorizontalCalendarAdapter extends RecyclerView.Adapter<HorizontalCalendarHolder> {
    public static final String TAG = HorizontalCalendarAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<CalendarDate> mList = new ArrayList<>();

    public HorizontalCalendarAdapter(Context context) {
        this.context = context;
    }

    @Override
    public HorizontalCalendarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout view you have created for the list rows here
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_horizontal_calendar, parent, false);
        return new HorizontalCalendarHolder(view);

    }

    @Override
    public void onBindViewHolder(HorizontalCalendarHolder holder, final int position) {
        // Here you apply the data to the views you have inflated in the layout
        holder.tvDate.setText(String.format("%02d", mList.get(position).date));
        holder.tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemClickListener != null) {
                    // Reads the item from mList when the tap happens, using the position captured
                    // at bind time.
                    onAdapterItemClickListener.OnItemClick(mList.get(position));
                }
            }
        });
    }

    private OnAdapterItemClickListener onAdapterItemClickListener;

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
        onAdapterItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Sets DATE on the Calendar passed in, so that object is left pointing at the month's last
     * day. Its time of day is kept in each timeMillis.
     */
    public void setData(Calendar cal) {
        mList.clear();
        // The bound is the length of the month being shown. For a 29-day February, i runs from 0
        // to 28, which gives dates 1 through 29.
        for (int i = 0; i < cal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            CalendarDate calendarDate = new CalendarDate();
            calendarDate.date = i + 1;
            cal.set(Calendar.DATE, calendarDate.date);
            calendarDate.timeMillis = cal.getTimeInMillis();
            mList.add(calendarDate);
        }
        notifyDataSetChanged();
    }
}
