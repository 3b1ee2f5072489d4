/*
 * Holds the child views of one chat-list row, looked up once when the holder is created so binding
 * code can set photo, icon, name, time, message hint and unread count directly.
 */
package com.garrirex.messenger.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;

public class ChatListHolder extends RecyclerView.ViewHolder {
    public static final String TAG = ChatListHolder.class.getSimpleName();

    public LinearLayout llBg;
    public ImageView imgPhoto;
    public ImageView imgIcon;
    public TextView tvName;
    public TextView tvTime;
    public TextView tvMessageHint;
    public TextView tvUnreadCount;

    /**
     * Any id missing from the inflated row leaves its field null.
     */
    public ChatListHolder(View itemView) {
        super(itemView);

        llBg = itemView.findViewById(R.id.ll_bg);
        imgPhoto = itemView.findViewById(R.id.img_photo);
        imgIcon = itemView.findViewById(R.id.img_icon);
        tvName = itemView.findViewById(R.id.tv_name);
        tvTime = itemView.findViewById(R.id.tv_time);
        tvMessageHint = itemView.findViewById(R.id.tv_message_hint);
        tvUnreadCount = itemView.findViewById(R.id.tv_unread_count);
    }
}
