package com.garrirex.messenger.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a date separator row (item_list_date). The adapters read its tv_date through itemView.
 */
public class DateHolder extends RecyclerView.ViewHolder {
    public static final String TAG = DateHolder.class.getSimpleName();

    public DateHolder(View itemView) {
        super(itemView);
    }
}
