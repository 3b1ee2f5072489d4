package com.garrirex.messenger.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;

/**
 * Holds one Bluetooth device row: the device name as title and its address as hint.
 */
public class BlueToothHolder extends RecyclerView.ViewHolder {
    public static final String TAG = BlueToothHolder.class.getSimpleName();

    public TextView tvTitle;
    public TextView tvHint;

    public BlueToothHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvHint = itemView.findViewById(R.id.tv_hint);
    }
}
