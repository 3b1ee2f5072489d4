/*
 * Caches the time, title, creator and repeat text views of an event-list row so an adapter can
 * fill them without repeated lookups.
 */
package com.garrirex.messenger.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;

public class EventListHolder extends RecyclerView.ViewHolder {
    public static final String TAG = EventListHolder.class.getSimpleName();

    public TextView tvTime;
    public TextView tvTitle;
    public TextView tvCreateBy;
    public TextView tvRepeat;

    public EventListHolder(View itemView) {
        super(itemView);
        tvTime = itemView.findViewById(R.id.tv_event_time);
        tvTitle = itemView.findViewById(R.id.tv_event_title);
        tvCreateBy = itemView.findViewById(R.id.tv_event_create);
        tvRepeat = itemView.findViewById(R.id.tv_event_repeat);
    }


}
