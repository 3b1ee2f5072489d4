package com.garrirex.messenger.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;

/**
 * Holds one day cell of HorizontalCalendar; SpacesItemDecoration colours tvDate by distance from
 * the selected cell.
 */
public class HorizontalCalendarHolder extends RecyclerView.ViewHolder {
    public static final String TAG = HorizontalCalendarHolder.class.getSimpleName();

    public TextView tvDate;

    public HorizontalCalendarHolder(View itemView) {
        super(itemView);
        tvDate = itemView.findViewById(R.id.tv_date);
    }
}
