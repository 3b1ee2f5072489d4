/*
 * Looks up every view of a message row once, when the holder is built, so binding code reads
 * fields instead of searching the tree each time. The fields fall into a friend group under
 * viewFriend and a user group under viewUser. Only the friend group has a photo and
 * tvIconFirstName, and only the user group has a time label for its schedule view.
 */
package com.garrirex.messenger.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;
import com.garrirex.messenger.View.MessageSchedule;
import com.garrirex.messenger.View.VoiceButton;

/**
 * Holds one chat message row. The friend side and the user side each have a text, image,
 * schedule, voice and sticker view with its time label; ChatAdapter shows one side and one kind.
 */
public class ChatHolder extends RecyclerView.ViewHolder {
    public static final String TAG = ChatHolder.class.getSimpleName();

    public View viewFriend;
    public ImageView friendProfilePhoto;
    public TextView tvIconFirstName;
    public TextView tvFriendMessage;
    public TextView tvFriendMessageTime;
    public ImageView imgFriend;
    public TextView imgFriendTime;
    public MessageSchedule scheduleFriend;
    public VoiceButton voiceFriend;
    public TextView voiceFriendTime;
    public ImageView stickerFriend;
    public TextView stickerFriendTime;

    public View viewUser;
    public TextView tvUserMessage;
    public TextView tvUserMessageTime;
    public ImageView imgUser;
    public TextView imgUserTime;
    public MessageSchedule scheduleUser;
    public TextView scheduleUserTime;
    public VoiceButton voiceUser;
    public TextView voiceUserTime;
    public ImageView stickerUser;
    public TextView stickerUserTime;

    /**
     * findViewById returns null for any id the inflated row lacks, so a field is null, not an
     * error, when the layout leaves that view out.
     */
    public ChatHolder(View itemView) {
        super(itemView);
        viewFriend = itemView.findViewById(R.id.view_friend);
        friendProfilePhoto = itemView.findViewById(R.id.friend_profile_photo);
        tvIconFirstName = itemView.findViewById(R.id.tv_icon_first_name);
        tvFriendMessage = itemView.findViewById(R.id.tv_friend_message);
        tvFriendMessageTime = itemView.findViewById(R.id.tv_friend_message_time);
        imgFriend = itemView.findViewById(R.id.img_friend);
        imgFriendTime = itemView.findViewById(R.id.img_friend_time);
        scheduleFriend = itemView.findViewById(R.id.schedule_friend);
        voiceFriend = itemView.findViewById(R.id.voice_friend);
        voiceFriendTime = itemView.findViewById(R.id.voice_friend_time);
        stickerFriend = itemView.findViewById(R.id.sticker_friend);
        stickerFriendTime = itemView.findViewById(R.id.sticker_friend_time);

        // The ids follow the friend group's naming with user in place of friend, for example
        // img_friend and img_user.
        viewUser = itemView.findViewById(R.id.view_user);
        tvUserMessage = itemView.findViewById(R.id.tv_user_message);
        tvUserMessageTime = itemView.findViewById(R.id.tv_user_message_time);
        imgUser = itemView.findViewById(R.id.img_user);
        imgUserTime = itemView.findViewById(R.id.img_user_time);
        scheduleUser = itemView.findViewById(R.id.schedule_user);
        // scheduleUserTime has no friend-side counterpart, so code that binds both sides alike
        // must skip it for friend rows.
        scheduleUserTime = itemView.findViewById(R.id.schedule_user_time);
        voiceUser = itemView.findViewById(R.id.voice_user);
        voiceUserTime = itemView.findViewById(R.id.voice_user_time);
        stickerUser = itemView.findViewById(R.id.sticker_user);
        stickerUserTime = itemView.findViewById(R.id.sticker_user_time);
    }
}
