/*
 * Caches the views of one selectable remind-list row: photo, check mark image, name and the
 * whole-row container. An adapter can then toggle the check per person and handle clicks on the
 * row.
 */
package com.garrirex.messenger.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;
import com.garrirex.messenger.View.PhotoImageView;

public class RemindListHolder extends RecyclerView.ViewHolder {
    public static final String TAG = RemindListHolder.class.getSimpleName();
    public PhotoImageView imgPhoto;
    public ImageView imgItemCheck;
    public TextView tvName;
    public RelativeLayout rlView;

    public RemindListHolder(View itemView) {
        super(itemView);
        imgPhoto = itemView.findViewById(R.id.img_photo);
        imgItemCheck = itemView.findViewById(R.id.img_check);
        tvName = itemView.findViewById(R.id.tv_name);
        rlView = itemView.findViewById(R.id.rl_view);
    }
}
