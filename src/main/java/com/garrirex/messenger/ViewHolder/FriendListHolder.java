/*
 * Caches a friend-list row's photo view, name label, row container and separator view so an
 * adapter can bind and style each row after a single lookup.
 */
package com.garrirex.messenger.ViewHolder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;
import com.garrirex.messenger.View.PhotoImageView;

public class FriendListHolder extends RecyclerView.ViewHolder {
    public static final String TAG = PhoneContactHolder.class.getSimpleName();

    public PhotoImageView imgPhoto;
    public TextView tvName;
    public RelativeLayout rlFriendView;
    public View viewLine;


    public FriendListHolder(View itemView) {
        super(itemView);
        imgPhoto = itemView.findViewById(R.id.img_photo);
        tvName = itemView.findViewById(R.id.tv_name);
        // The row container and the separator line are both exposed so the adapter can change them
        // per position.
        rlFriendView = itemView.findViewById(R.id.rl_friend);
        viewLine = itemView.findViewById(R.id.view_line);
    }
}
