/*
 * Keeps references to an invite row's photo, name, invite action label and
 * waiting-for-confirmation label, letting an adapter choose per item which of the two status
 * labels to show.
 */
package com.garrirex.messenger.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;
import com.garrirex.messenger.View.PhotoImageView;

public class InviteRoleHolder extends RecyclerView.ViewHolder {
    public static final String TAG = InviteRoleHolder.class.getSimpleName();
    public PhotoImageView imgPhoto;
    public TextView tvName;
    public TextView tvInvite;
    public TextView tvWaitingConfirm;

    public InviteRoleHolder(View itemView) {
        super(itemView);
        imgPhoto = itemView.findViewById(R.id.img_photo);
        tvName = itemView.findViewById(R.id.tv_name);
        tvInvite = itemView.findViewById(R.id.tv_invite);
        tvWaitingConfirm = itemView.findViewById(R.id.tv_waiting_confirm);
    }
}
