/*
 * A drop-down menu for a chat room that is shown under a parent view. Its rows are turned on or
 * off by the kind of chat, and a click on a row opens a room screen, opens a confirmation dialog,
 * or calls back into the hosting chat activity. Each constructor binds the views of the content
 * view in initView. setPopWindow then picks which rows are visible, and show reveals a
 * caller-supplied overlay, turns the title arrow up and sets the notification switch. dismiss
 * undoes the overlay and the arrow. The context must be a ChatBasicActivity, because several
 * methods cast it to reach its title view, its fragment manager and its room actions.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garrirex.messenger.Activity.CameraRollActivity;
import com.garrirex.messenger.Activity.ChangeGroupNameActivity;
import com.garrirex.messenger.Activity.ChatAddFriendActivity;
import com.garrirex.messenger.Activity.ChatBasicActivity;
import com.garrirex.messenger.Activity.ChatUserActivity;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Interface.EventReminderListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

public class ChatPopupWindow extends PopupWindow implements View.OnClickListener{

    public static final String TAG = ChatPopupWindow.class.getSimpleName();

    /**
     * Chat kinds accepted by setPopWindow. Because its switch has no default case, any other value
     * leaves every row at whatever visibility it already had.
     */
    public static final int TYPE_NORMAL_CHAT = 1;
    public static final int TYPE_MANAGER_CHAT = 2;
    public static final int TYPE_GROUP_CHAT = 3;

    /**
     * Must be a ChatBasicActivity, since initView, show, dismiss, onClick and openDialog all cast
     * it to that type.
     */
    private Context context;
    /**
     * The overlay passed to show, stored so that dismiss can hide it again. It is null until show
     * is first called, which is why dismiss checks it for null.
     */
    private View alphaView;
    private LinearLayout llNotification, llFindWatch, llGallery, llDeleteMessage,
            llAddFriend, llChangeName, llMember, llLeave, llShowEvent, llSendEvent;
    private SwitchCompat switchNotification;
    private TextView tvShowEvent, tvSendEvent, tvFindWatch, tvPhoto,
            tvDeleteMessage, tvAddFriend, tvChangeName, tvMember, tvLeave;
    /**
     * Both listeners are optional. Without them, dialogs open with no listener attached and
     * event-reminder clicks are not forwarded.
     */
    private CustomDialogFragmentListener customDialogFragmentListener;
    private EventReminderListener eventReminderListener;

    /**
     * Supplies the room id that is passed as the roomID extra to the add-friend, rename, member
     * and photo screens.
     */
    private ChatListData chatListData;

    /**
     * Defaults to a one-to-one chat until setPopWindow stores the chosen kind.
     */
    private int type = TYPE_NORMAL_CHAT;

    /**
     * The other person in a one-to-one chat; the isChild flag passed in with it decides whether
     * the send-reminder row is shown.
     */
    private User targetUser;

    /**
     * Every constructor stores the context and the chat data before calling initView, because
     * initView casts the context and loads resources through it.
     */
    public ChatPopupWindow(View contentView, int width, int height, Context context, ChatListData chatListData) {
        super(contentView, width, height);
        this.context = context;
        this.chatListData = chatListData;
        initView(contentView);
    }

    public ChatPopupWindow(View contentView, int width, int height, boolean focusable, Context context, ChatListData chatListData) {
        super(contentView, width, height, focusable);
        this.context = context;
        this.chatListData = chatListData;
        initView(contentView);
    }

    public ChatPopupWindow(View contentView, Context context, ChatListData chatListData) {
        super(contentView);
        this.context = context;
        this.chatListData = chatListData;
        initView(contentView);
    }

    private void initView(View view){
        // The touch interceptor returns false, so it never consumes a touch and every touch is
        // dispatched normally to the menu's own views.
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_corner_white_bottom));
        setTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        llNotification = view.findViewById(R.id.ll_notification);
        switchNotification = view.findViewById(R.id.switch_notification);
        // The switch gets no checked-change listener and reports through onClick instead, so the
        // setChecked call in show does not trigger a room update.
        switchNotification.setOnCheckedChangeListener(null);
        switchNotification.setOnClickListener(this);
        llShowEvent = view.findViewById(R.id.ll_show_event_reminder);
        tvShowEvent = view.findViewById(R.id.tv_show_event_reminder);
        // The label works as a toggle: when the activity is currently showing only schedule
        // messages it offers the full message list, otherwise it offers the reminder list. It is
        // set once here and is not refreshed on later shows.
        if(((ChatBasicActivity)context).getIsShowScheduleOnly()){
            tvShowEvent.setText(context.getResources().getString(R.string.popwindow_show_full_message));
        }
        else{
            tvShowEvent.setText(context.getResources().getString(R.string.popwindow_show_event_reminder));
        }
        // Click listeners are attached to the text views, not to the row containers, so onClick
        // switches on the text view ids.
        tvShowEvent.setOnClickListener(this);
        llSendEvent = view.findViewById(R.id.ll_send_event_reminder);
        tvSendEvent = view.findViewById(R.id.tv_send_event_reminder);
        tvSendEvent.setOnClickListener(this);
        llFindWatch = view.findViewById(R.id.ll_find_watch);
        tvFindWatch = view.findViewById(R.id.tv_find_watch);
        tvFindWatch.setOnClickListener(this);
        llGallery = view.findViewById(R.id.ll_photo);
        tvPhoto = view.findViewById(R.id.tv_photo);
        tvPhoto.setOnClickListener(this);
        llDeleteMessage = view.findViewById(R.id.ll_delete_message);
        tvDeleteMessage = view.findViewById(R.id.tv_delete_message);
        tvDeleteMessage.setOnClickListener(this);
        llAddFriend = view.findViewById(R.id.ll_add_friend);
        tvAddFriend = view.findViewById(R.id.tv_add_friend);
        tvAddFriend.setOnClickListener(this);
        llChangeName = view.findViewById(R.id.ll_change_name);
        tvChangeName = view.findViewById(R.id.tv_change_name);
        tvChangeName.setOnClickListener(this);
        llMember = view.findViewById(R.id.ll_member);
        tvMember = view.findViewById(R.id.tv_member);
        tvMember.setOnClickListener(this);
        llLeave = view.findViewById(R.id.ll_leave);
        tvLeave = view.findViewById(R.id.tv_leave);
        tvLeave.setOnClickListener(this);
    }

    /**
     * Sets the visibility of each row for the chat kind; call it before show. Manager chats get
     * reminders and find-watch but no group actions. Group chats get add-friend, rename, members
     * and leave but no reminders. One-to-one chats show the send-reminder row only when the target
     * user is a child.
     */
    public void setPopWindow(int type, User targetUser){
        this.type = type;
        this.targetUser = targetUser;
        switch(type){
            case TYPE_MANAGER_CHAT:
                llNotification.setVisibility(View.VISIBLE);
                llShowEvent.setVisibility(View.VISIBLE);
                llSendEvent.setVisibility(View.VISIBLE);
                llFindWatch.setVisibility(View.VISIBLE);
                llGallery.setVisibility(View.VISIBLE);
                llDeleteMessage.setVisibility(View.VISIBLE);
                llAddFriend.setVisibility(View.GONE);
                llChangeName.setVisibility(View.GONE);
                llMember.setVisibility(View.GONE);
                llLeave.setVisibility(View.GONE);
                break;
            case TYPE_GROUP_CHAT:
                llNotification.setVisibility(View.VISIBLE);
                llShowEvent.setVisibility(View.GONE);
                llSendEvent.setVisibility(View.GONE);
                llFindWatch.setVisibility(View.GONE);
                llGallery.setVisibility(View.VISIBLE);
                llDeleteMessage.setVisibility(View.VISIBLE);
                llAddFriend.setVisibility(View.VISIBLE);
                llChangeName.setVisibility(View.VISIBLE);
                llMember.setVisibility(View.VISIBLE);
                llLeave.setVisibility(View.VISIBLE);
                break;
            case TYPE_NORMAL_CHAT:
                    llNotification.setVisibility(View.VISIBLE);
                    llShowEvent.setVisibility(View.GONE);
                    // targetUser must be non-null for a one-to-one chat, because its isChild field
                    // is read here.
                    llSendEvent.setVisibility(targetUser.isChild ? View.VISIBLE : View.GONE);
                    llFindWatch.setVisibility(View.GONE);
                    llGallery.setVisibility(View.VISIBLE);
                    llDeleteMessage.setVisibility(View.VISIBLE);
                    llAddFriend.setVisibility(View.GONE);
                    llChangeName.setVisibility(View.GONE);
                    llMember.setVisibility(View.GONE);
                    llLeave.setVisibility(View.GONE);
                    break;
        }
    }

    /**
     * isNotify is applied to the switch after the popup is shown. Since the switch has no
     * checked-change listener, this does not call updateRoomNotify.
     */
    public void show(View parent, View alphaView, boolean isNotify){
        this.alphaView = alphaView;
        // The overlay appears and the title's right-hand drawable becomes an up arrow; dismiss
        // reverses both.
        alphaView.setVisibility(View.VISIBLE);
        ((ChatBasicActivity)context).tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.icon_triangle_up), null);
        showAsDropDown(parent);
        switchNotification.setChecked(isNotify);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null and visibility checks mean that a dismiss before any show, or a second dismiss,
        // leaves the overlay and the arrow untouched.
        if(alphaView != null && alphaView.getVisibility() == View.VISIBLE){
            alphaView.setVisibility(View.GONE);
            ((ChatBasicActivity)context).tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.icon_triangle_down), null);
        }
    }

    @Override
    public void onClick(View v) {
        // A new bundle is made for each click, and the navigation cases put the room id under
        // roomID before starting their screen. The notification switch is the only case that
        // leaves the popup open.
        Bundle bundle = new Bundle();
        switch(v.getId()){
            case R.id.tv_add_friend:
                bundle.putString("roomID", chatListData.roomMetaData.id);
                context.startActivity(new Intent().setClass(context, ChatAddFriendActivity.class).putExtras(bundle));
                dismiss();
                break;
            case R.id.tv_change_name:
                bundle.putString("roomID", chatListData.roomMetaData.id);
                context.startActivity(new Intent().setClass(context, ChangeGroupNameActivity.class).putExtras(bundle));
                dismiss();
                break;
            case R.id.tv_delete_message:
                BasicDialogData basicDialogData4 = new BasicDialogData(
                        context.getResources().getString(R.string.dialog_pop_window_delete_message_title),
                        context.getResources().getString(R.string.dialog_pop_window_delete_message_content),
                        context.getResources().getString(R.string.yes_constant),
                        context.getResources().getString(R.string.dialog_cancel));
                // The delete and leave confirmations both use request code 0 and are told apart
                // only by their tag; both show a red info icon.
                openDialog(basicDialogData4, "delete_message", 0, context.getResources().getDrawable(R.drawable.new_icon_info_red));
                dismiss();
                break;
            case R.id.tv_find_watch:
                // Finding the watch needs a stored privacy agreement. Without one, the privacy
                // dialog opens with request code 3 and no icon; with one, the activity starts
                // finding the device directly.
                if(!SharedPreferenceUtils.getLocatePrivacyAgreed(context, "from_chat_room")){
                    BasicDialogData data = new BasicDialogData(
                            context.getResources().getString(R.string.privacy_policy),
                            context.getResources().getString(R.string.dialog_locate_privacy),
                            context.getResources().getString(R.string.agree),
                            context.getResources().getString(R.string.dialog_cancel));
                    openDialog(data, "dialog_locate_privacy", 3, null);
                }
                else{
                    ((ChatBasicActivity)context).startFindDevice();
                }
                dismiss();
                break;
            case R.id.tv_leave:
                BasicDialogData basicDialogData = new
                        BasicDialogData(context.getResources().getString(R.string.dialog_pop_window_leave_chat_title), context.getResources().getString(R.string.dialog_pop_window_leave_chat_content),
                        context.getResources().getString(R.string.dialog_yes), context.getResources().getString(R.string.dialog_cancel));
                openDialog(basicDialogData, "leave_chat", 0, context.getResources().getDrawable(R.drawable.new_icon_info_red));
                dismiss();
                break;
            case R.id.tv_member:
                bundle.putString("roomID", chatListData.roomMetaData.id);
                context.startActivity(new Intent().setClass(context, ChatUserActivity.class).putExtras(bundle));
                dismiss();
                break;
            case R.id.tv_photo:
                bundle.putString("roomID", chatListData.roomMetaData.id);
                context.startActivity(new Intent().setClass(context, CameraRollActivity.class).putExtras(bundle));
                dismiss();
                break;
            case R.id.tv_show_event_reminder:
                // Passes the opposite of the activity's current schedule-only flag, so each click
                // switches between the reminder list and the full messages, which matches the
                // label chosen in initView.
                if(eventReminderListener != null) eventReminderListener.showEventList(!((ChatBasicActivity)context).getIsShowScheduleOnly());
                dismiss();
                break;
            case R.id.tv_send_event_reminder:
                if(eventReminderListener != null) eventReminderListener.onCreateEvent();
                dismiss();
                break;
            // When the click arrives, the switch already holds its new state, so that state is
            // sent straight to the activity.
            case R.id.switch_notification:
                ((ChatBasicActivity)context).updateRoomNotify(switchNotification.isChecked());
                break;
        }
    }

    /**
     * Wraps the dialog text as a parcelable argument keyed by the simple class name of
     * BasicDialogData. It attaches the listener only if one was set, then shows the dialog on the
     * activity's support fragment manager with the given tag, request code and optional icon.
     */
    private void openDialog(BasicDialogData basicDialogData, String tag, int requestCode, Drawable icon){
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), basicDialogData);
        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(bundle);
        if(customDialogFragmentListener != null) customBasicDialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        customBasicDialogFragment.showDialog(((ChatBasicActivity)context).getSupportFragmentManager(), tag, requestCode, icon);
    }

    public void setCustomDialogFragmentListener(CustomDialogFragmentListener customDialogFragmentListener) {
        this.customDialogFragmentListener = customDialogFragmentListener;
    }

    public void setEventReminderListener(EventReminderListener eventReminderListener) {
        this.eventReminderListener = eventReminderListener;
    }
}
