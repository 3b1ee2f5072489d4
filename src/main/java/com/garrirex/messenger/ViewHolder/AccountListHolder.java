package com.garrirex.messenger.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;

/**
 * Holds the views of one account row: photo, name and the divider line that AccountListAdapter
 * colours by position.
 */
public class AccountListHolder extends RecyclerView.ViewHolder {
    public static final String TAG = AccountListHolder.class.getSimpleName();

    public ImageView imgPhoto;
    public TextView tvName;
    public View viewLine;

    public AccountListHolder(View itemView) {
        super(itemView);
        imgPhoto = itemView.findViewById(R.id.img_photo);
        tvName = itemView.findViewById(R.id.tv_name);
        viewLine = itemView.findViewById(R.id.view_line);
    }
}
