/*
 * Caches the photo, name and switch views of one row when the holder is built; the switch is
 * looked up under switch_icon. A field stays null if the inflated layout lacks its id.
 */
package com.garrirex.messenger.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;
import com.garrirex.messenger.View.PhotoImageView;

/**
 * Holds one user row of the new-group list, with the switch that selects the user.
 */
public class NewGroupHolder extends RecyclerView.ViewHolder {
    public static final String TAG = NewGroupHolder.class.getSimpleName();

    public PhotoImageView imgPhoto;
    public TextView tvName;
    public SwitchCompat switchCompat;

    public NewGroupHolder(View itemView) {
        super(itemView);
        imgPhoto = itemView.findViewById(R.id.img_photo);
        tvName = itemView.findViewById(R.id.tv_name);
        switchCompat = itemView.findViewById(R.id.switch_icon);
    }
}
