/*
 * Finds the photo, name and invite views once, when the holder is built, so binding code reads
 * fields. tvInvite is a plain TextView, and a field stays null when the inflated row lacks its id.
 */
package com.garrirex.messenger.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;
import com.garrirex.messenger.View.PhotoImageView;

/**
 * Holds one device-contact row: photo, name and the invite button.
 */
public class PhoneContactHolder extends RecyclerView.ViewHolder {
    public static final String TAG = PhoneContactHolder.class.getSimpleName();

    public PhotoImageView imgPhoto;
    public TextView tvName;
    public TextView tvInvite;

    public PhoneContactHolder(View itemView) {
        super(itemView);
        imgPhoto = itemView.findViewById(R.id.img_photo);
        tvName = itemView.findViewById(R.id.tv_name);
        tvInvite = itemView.findViewById(R.id.tv_invite);
    }
}
