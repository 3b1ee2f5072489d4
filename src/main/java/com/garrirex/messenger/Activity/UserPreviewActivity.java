/*
 * Previews another user's photo and name, taken from a parcelable User extra, with buttons to open
 * a chat or start a video call with them. Both buttons first look in the locally stored chat list
 * for a single room shared by the own account and the previewed user, and only when none is found
 * fetch the room from the server, showing a loading dialog and disabling the button until the
 * request settles. Video calls additionally need the overlay permission, and a dialog sends the
 * user to that system setting when it is missing. A ban-time callback, registered in onCreate and
 * removed in onDestroy, shows or hides the chat buttons.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.DialogFragment.PhotoPreviewFragment;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Manager.BanTimeManager;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Manager.ValueUpdateBroadcaster;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Service.VideoCallService;
import com.garrirex.messenger.Utils.ApiCallbackHandler;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.PhotoImageView;

import java.util.ArrayList;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;

public class UserPreviewActivity extends ToolbarActivity implements View.OnClickListener {

    public static final String TAG = UserPreviewActivity.class.getSimpleName();

    private PhotoImageView imgPhoto;
    private TextView tvName;
    private ImageView imgChat;
    private ImageView imgVideoCall;

    /**
     * mUser stays null when the intent has no User extra, and every action checks it before use;
     * mSelfUser is the locally stored own account, used to match rooms.
     */
    private User mUser;
    private User mSelfUser;

    private DeferredManager dm = new DefaultDeferredManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_preview);

        initToolbar(getResources().getString(R.string.title_user_preview));

        // The callback is registered before the ban time is requested, so the result of
        // getChildBanTime reaches it.
        banTimeManager.addUpdateCallback(banTimeValueUpdateCallback);
        banTimeManager.getChildBanTime(this);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(User.TAG))
            mUser = (User) getIntent().getExtras().getParcelable(User.TAG);

        mSelfUser = SharedPreferenceUtils.getMyselfUser(this);

        initView();
    }

    /**
     * Removes the callback first and then disposes the manager, reversing the setup done in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        banTimeManager.removeUpdateCallback(banTimeValueUpdateCallback);

        banTimeManager.dispose();
    }

    /**
     * Listeners are attached even when mUser is null; the handlers then do nothing.
     */
    private void initView() {
        imgPhoto = findViewById(R.id.img_photo);
        imgPhoto.setOnClickListener(this);

        tvName = findViewById(R.id.tv_name);

        if (mUser != null) {
            ImageManager.setImagePhoto(this, imgPhoto, mUser.photo);

            tvName.setText(mUser.getName());
        }

        imgChat = findViewById(R.id.img_chat);
        imgChat.setOnClickListener(this);

        imgVideoCall = findViewById(R.id.img_video_call);
        imgVideoCall.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_photo:
                if (mUser != null) {
                    // The full-size preview opens only when the user has a non-empty photo value.
                    if (!TextUtils.isEmpty(mUser.photo)) {
                        PhotoPreviewFragment fragment = PhotoPreviewFragment.newInstance(mUser.photo);
                        if (!fragment.isAdded()) {
                            fragment.show(getSupportFragmentManager(), "");
                        }
                    }
                }
                break;
            case R.id.img_chat:
                startChatting();
                break;
            case R.id.img_video_call:
                // Below API 23 the check always passes. Otherwise the call starts only with
                // overlay permission; OK in the dialog opens the overlay settings page for this
                // package, and the call is not started afterwards, so the user has to tap again.
                if (checkSystemAlertWindowPermission()) {
                    startVideoCalling();
                } else {
                    BasicDialogData dialogData = new BasicDialogData(
                            getResources().getString(R.string.dialog_videocall_permission_required_title),
                            getResources().getString(R.string.dialog_videocall_permission_required_message),
                            getResources().getString(R.string.dialog_ok),
                            getResources().getString(R.string.dialog_cancel));

                    openDialog(dialogData, "get_system_alert_window_permission",
                            getResources().getDrawable(R.drawable.new_icon_info_green),
                            new CustomDialogFragmentListener() {
                                @Override
                                public void onDialogPositiveClick(DialogFragment dialog) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                }

                                @Override
                                public void onDialogNegativeClick(DialogFragment dialog) {

                                }
                            });
                }
                break;
        }
    }

    /**
     * Disables the button so repeated taps cannot start a second lookup; both paths enable it
     * again. On the network path a result with a null or empty room id starts nothing.
     */
    private void startVideoCalling() {
        if (mUser == null)
            return;

        imgVideoCall.setEnabled(false);

        ArrayList<ChatListData> chatList = SharedPreferenceUtils.getChatList(this);
        ChatListData chatListData = getChatListDataByUsers(chatList, mSelfUser, mUser);

        // A cached room is usable only with a non-null, non-empty id; otherwise the room is
        // fetched by the other user's id.
        if (chatListData != null && chatListData.roomMetaData.id != null && !chatListData.roomMetaData.id.isEmpty()) {
            Log.d("devlog", "video calling without getting chat list");

            VideoCallService.startVideoCall(UserPreviewActivity.this, mUser._id, chatListData.roomMetaData.id);

            imgVideoCall.setEnabled(true);
        } else {
            Log.d("devlog", "video calling after getting chat list");

            LoadingProgressDialog.getInstance().show(this);

            NetworkService.getChatRoomByUser(this, mUser._id)
                    .then(new DoneCallback<ChatListData>() {
                        @Override
                        public void onDone(ChatListData result) {
                            if (result != null && result.roomMetaData.id != null && !result.roomMetaData.id.isEmpty()) {
                                VideoCallService.startVideoCall(UserPreviewActivity.this, mUser._id, result.roomMetaData.id);
                            }
                        }
                    }).fail(new FailCallback<Exception>() {
                @Override
                public void onFail(Exception e) {
                    ApiCallbackHandler.handleOnFailure(UserPreviewActivity.this, e);
                }
            }).always(new AlwaysCallback<ChatListData, Exception>() {
                // Runs after success and after failure alike, so the dialog is hidden and the
                // button restored either way.
                @Override
                public void onAlways(Promise.State state, ChatListData result, Exception reject) {
                    LoadingProgressDialog.getInstance().hide();
                    imgVideoCall.setEnabled(true);
                }
            });
        }
    }

    /**
     * Same lookup as startVideoCalling, but the whole cached chat list and the stored child list
     * are handed to MessageManager together with the chosen room.
     */
    private void startChatting() {
        if (mUser == null)
            return;

        imgChat.setEnabled(false);

        ArrayList<Child> childList = SharedPreferenceUtils.getChildList(this);
        final ArrayList<ChatListData> chatList = SharedPreferenceUtils.getChatList(this);
        ChatListData chatListData = getChatListDataByUsers(chatList, mSelfUser, mUser);

        if (chatListData != null && chatListData.roomMetaData.id != null && !chatListData.roomMetaData.id.isEmpty()) {
            Log.d("devlog", "chatting without getting chat list");

            MessageManager.getInstance().startChatting(this, chatList,
                    chatListData, childList, null);

            imgChat.setEnabled(true);
        } else {
            Log.d("devlog", "chatting after getting chat list");

            LoadingProgressDialog.getInstance().show(this);

            NetworkService.getChatRoomByUser(this, mUser._id)
                    .then(new DoneCallback<ChatListData>() {
                        @Override
                        public void onDone(ChatListData result) {
                            if (result != null && result.roomMetaData.id != null && !result.roomMetaData.id.isEmpty()) {
                                // The fetched room is appended to the local copy of the list
                                // first, so the list passed to MessageManager includes the room
                                // being opened.
                                chatList.add(result);

                                MessageManager.getInstance().startChatting(UserPreviewActivity.this,
                                        chatList, result, childList, null);
                            }
                        }
                    }).fail(new FailCallback<Exception>() {
                @Override
                public void onFail(Exception e) {
                    ApiCallbackHandler.handleOnFailure(UserPreviewActivity.this, e);
                }
            }).always(new AlwaysCallback<ChatListData, Exception>() {
                @Override
                public void onAlways(Promise.State state, ChatListData result, Exception reject) {
                    LoadingProgressDialog.getInstance().hide();
                    imgChat.setEnabled(true);
                }
            });
        }
    }

    /**
     * Returns the first room of type single whose authorizedUsers holds both ids, or null. Rooms
     * of any other type are skipped even when both users belong to them. Example: a single room
     * authorising [a, b] matches users a and b in either argument order.
     */
    private ChatListData getChatListDataByUsers(ArrayList<ChatListData> chatGroupList, User user1, User user2) {
        for (ChatListData chatGroup : chatGroupList) {
            if (chatGroup.roomMetaData.type.equals("single")) {
                ArrayList<String> users = chatGroup.roomMetaData.authorizedUsers;

                if (users.contains(user1._id) && users.contains(user2._id))
                    return chatGroup;
            }
        }

        return null;
    }

    /**
     * Passes the dialog text through the fragment arguments, keyed by BasicDialogData's simple
     * class name, and shows it under the given tag with the listener receiving OK and Cancel.
     */
    private void openDialog(BasicDialogData dialogData, String tag, Drawable iconDrawable,
                            CustomDialogFragmentListener listener) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);

        CustomBasicDialogFragment dialogFragment = new CustomBasicDialogFragment();
        dialogFragment.setArguments(bundle);

        dialogFragment.setCustomDialogFragmentListener(listener);

        dialogFragment.showDialog(getSupportFragmentManager(), tag, iconDrawable);
    }

    private boolean checkSystemAlertWindowPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.canDrawOverlays(this) : true;
    }

    /**
     * Initialised when the activity is constructed, before onCreate runs, so the callback can be
     * registered there.
     */
    private final BanTimeManager banTimeManager = new BanTimeManager();

    // hides the chat buttons while a ban is active
    private final ValueUpdateBroadcaster.ValueUpdateCallback<BanTime> banTimeValueUpdateCallback = banTime -> {
        // Any non-null BanTime counts as banned, and null shows the buttons again; the container
        // lookup is null-checked in case the layout has no such view.
        boolean isBanned = banTime != null;

        View chatButtonParent = findViewById(R.id.chatButtonContainer);

        if (chatButtonParent != null) {
            if (isBanned) {
                chatButtonParent.setVisibility(View.GONE);
            } else {
                chatButtonParent.setVisibility(View.VISIBLE);
            }
        }
    };
}
