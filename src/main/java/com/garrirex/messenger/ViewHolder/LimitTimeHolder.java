/*
 * Caches one time-limit row's views: the time and repeat labels, an on/off switch and a delete
 * icon. An adapter can then bind values and attach listeners for each item.
 */
package com.garrirex.messenger.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;

public class LimitTimeHolder extends RecyclerView.ViewHolder {
    public static final String TAG = LimitTimeHolder.class.getSimpleName();
    public TextView tvTime;
    public TextView tvRepeat;
    public SwitchCompat switchLimitTimeOpen;
    public ImageView imgDelete;

    public LimitTimeHolder(View itemView) {
        super(itemView);
        tvTime = itemView.findViewById(R.id.tv_time);
        tvRepeat = itemView.findViewById(R.id.tv_repeat);
        switchLimitTimeOpen = itemView.findViewById(R.id.switch_limit_time_open);
        imgDelete = itemView.findViewById(R.id.img_delete);
    }
}
