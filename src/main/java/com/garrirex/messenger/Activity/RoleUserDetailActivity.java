/*
 * Shows an adult's photo, name and email on behalf of a child, and lets the user open a chat or
 * video call with that adult and, in the caregiver view, turn the adult's location permission for
 * the child on or off. Chat and video call first look for a room with a non-empty id in locally
 * stored chat data. If there is none, they fetch the room from the server through a promise, and
 * its always-callback hides the loading dialog and re-enables the button. The location switch and
 * both permission requests share mApiCallback. onClick records the pre-tap state and sets
 * mUpdatingLocate before posting. The callback then either clears that flag on a successful reply
 * or rolls the switch back through revertLocateUpdate.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.garrirex.messenger.Api.ApiTimePermission;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Module.Adult;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Service.VideoCallService;
import com.garrirex.messenger.Utils.ApiCallbackHandler;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.PhotoImageView;
import com.garrirex.messenger.View.TextInfoArrow;

import java.util.ArrayList;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for an adult seen from a child's side. viewType TYPE_ROLE_MANAGER gives the
 * manager title and hides the caregiver controls; TYPE_ROLE_CAREGIVER gives the caregiver title,
 * shows them and loads the location permission. Any other value sets no toolbar title and
 * changes no visibility.
 */
public class RoleUserDetailActivity extends ToolbarActivity implements View.OnClickListener {
    public final static String TAG = RoleUserDetailActivity.class.getSimpleName();
    private ImageView btnChat;
    private ImageView img_video_call;
    private PhotoImageView imgPhoto;
    private TextView tvName;
    private TextView tvEmail;
    private TextInfoArrow tvArrow;
    private SwitchCompat switchLocate;
    // State of the switch before the pending location update, restored if the update is not stored.
    private boolean mLocateBeforeUpdate;
    /**
     * True from the first unconfirmed switch tap until a reply or failure arrives. While it is
     * set, further taps keep the earlier mLocateBeforeUpdate, so a revert goes back to the state
     * before the first pending tap.
     */
    private boolean mUpdatingLocate = false;
    private Adult mAdult;
    private Child mChild;
    /**
     * Kept when the intent carries no extras or no "type" entry.
     */
    private int viewType = Constant.TYPE_ROLE_MANAGER;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_user_detail);
        // Without extras, mAdult and mChild stay null and viewType keeps its default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing entries fall back to empty Adult and Child objects instead of null.
            if (bundle.containsKey(Adult.TAG)) {
                mAdult = bundle.getParcelable(Adult.TAG);
            } else {
                mAdult = new Adult();
            }
            if (bundle.containsKey(Child.TAG)) {
                mChild = bundle.getParcelable(Child.TAG);
            } else {
                mChild = new Child();
            }
            if (bundle.containsKey("type")) {
                viewType = bundle.getInt("type", Constant.TYPE_ROLE_MANAGER);
            }
        }
        switch (viewType) {
            case Constant.TYPE_ROLE_MANAGER:
                initToolbar(getResources().getString(R.string.title_manager));
                break;
            case Constant.TYPE_ROLE_CAREGIVER:
                initToolbar(getResources().getString(R.string.title_caregiver));
                break;
        }
        initView();
    }

    private void initView() {
        imgPhoto = findViewById(R.id.img_photo);
        ImageManager.setImagePhoto(this, imgPhoto, mAdult.photo);
        btnChat = findViewById(R.id.btn_chat);
        btnChat.setOnClickListener(this);
        img_video_call = findViewById(R.id.img_video_call);
        img_video_call.setOnClickListener(this);
        tvName = findViewById(R.id.tv_name);
        tvName.setText(mAdult.getName());
        tvEmail = findViewById(R.id.tv_mail);
        tvEmail.setText(mAdult.email);
        tvArrow = findViewById(R.id.text_arrow);
        tvArrow.setOnClickListener(this);
        switchLocate = findViewById(R.id.switch_permission_locate);
        // With no checked-change listener, only taps reach onClick and send updates; setChecked
        // calls from the callback or the revert send no request.
        switchLocate.setOnCheckedChangeListener(null);
        switchLocate.setOnClickListener(this);

        switch (viewType) {
            case Constant.TYPE_ROLE_MANAGER:
                findViewById(R.id.ll_caregiver_control).setVisibility(View.GONE);
                break;
            case Constant.TYPE_ROLE_CAREGIVER:
                findViewById(R.id.ll_caregiver_control).setVisibility(View.VISIBLE);
                break;
        }
        // Only the caregiver view asks for the current permission; the reply reaches mApiCallback
        // as GET_LOCATION_PERMISSION and sets the switch.
        if (viewType == Constant.TYPE_ROLE_CAREGIVER) {
            ApiTimePermission.getInstance().getLocationPermission(this, mChild.child._id, mAdult._id, mApiCallback);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle ;
        switch (v.getId()) {
            case R.id.btn_chat:
                if (!mAdult._id.isEmpty()) {
                    startChatting();
                }
                break;
            case R.id.img_video_call:
                if (mAdult != null) {
                    startVideoCalling();
                }
                break;
            case R.id.switch_permission_locate:
                // The switch has already toggled when onClick runs, so isChecked is the new state:
                // a black title when on, grey when off.
                tvArrow.getTvTitle().setTextColor(switchLocate.isChecked() ? Color.BLACK : getResources().getColor(R.color.gray_alert_text));
                if (!mUpdatingLocate) {
                    // The pre-tap state is the opposite of the new one. For example, if the switch
                    // was off and the tap turns it on, isChecked is true, so mLocateBeforeUpdate
                    // becomes false.
                    mLocateBeforeUpdate = !switchLocate.isChecked();
                    mUpdatingLocate = true;
                }
                // Each tap posts the new value, even while an earlier update is still pending.
                ApiTimePermission.getInstance().postUpdateLocationPermission(this, mChild.child._id, mAdult._id, switchLocate.isChecked(), mApiCallback);
                break;
            case R.id.text_arrow:
                // The time-limit screen opens only while the location switch is on; it receives
                // both the adult and the child.
                if (!switchLocate.isChecked())
                    return;
                bundle = new Bundle();
                bundle.putParcelable(Adult.TAG, mAdult);
                bundle.putParcelable(Child.TAG, mChild);
                startActivity(new Intent().setClass(this, LimitTimeActivity.class).putExtras(bundle));
                break;
        }
    }

    /**
     * Disables the call button from the start until the call begins or the fetch settles, so
     * repeated taps do not start parallel lookups.
     */
    private void startVideoCalling() {
        if (mAdult == null) {
            return;
        }
        img_video_call.setEnabled(false);
        ChatListData data = SharedPreferenceUtils.getChatListDataByUser(this, mAdult._id);

        // A stored entry whose room id is null or empty counts as missing and triggers a server
        // fetch.
        if (data == null || data.roomMetaData.id == null || data.roomMetaData.id.isEmpty()) {
            Log.d("devlog", "video calling after getting chat list");
            LoadingProgressDialog.getInstance().show(this);
            NetworkService.getChatRoomByUser(this, mAdult._id).then(new DoneCallback<ChatListData>() {
                @Override
                public void onDone(ChatListData result) {
                    // A reply without a room id means no room exists with this adult yet, so a
                    // "not friends" toast is shown instead of a call.
                    if (result != null && result.roomMetaData.id != null && !result.roomMetaData.id.isEmpty()) {
                        VideoCallService.startVideoCall(RoleUserDetailActivity.this, mAdult._id, result.roomMetaData.id);
                    } else {
                        Toast.makeText(RoleUserDetailActivity.this, getResources().getString(R.string.not_friends_yet), Toast.LENGTH_SHORT).show();
                    }
                }
            }).fail(new FailCallback<Exception>() {
                @Override
                public void onFail(Exception result) {
                    ApiCallbackHandler.handleOnFailure(RoleUserDetailActivity.this, result);
                }
            }).always(new AlwaysCallback<ChatListData, Exception>() {
                // Runs after either done or fail, so the dialog is hidden and the button
                // re-enabled on both paths.
                @Override
                public void onAlways(Promise.State state, ChatListData resolved, Exception rejected) {
                    LoadingProgressDialog.getInstance().hide();
                    img_video_call.setEnabled(true);
                }
            });
        } else {
            Log.d("devlog", "video calling without getting chat list");
            VideoCallService.startVideoCall(this, mAdult._id, data.roomMetaData.id);
            img_video_call.setEnabled(true);
        }
    }


    /**
     * Unlike video calling, finds the stored room by matching both the signed-in user's id and the
     * adult's id against the stored chat list.
     */
    private void startChatting() {
        if (mAdult == null) {
            return;
        }
        btnChat.setEnabled(false);
        User user = SharedPreferenceUtils.getMyselfUser(this);
        final ArrayList<ChatListData> chatList = SharedPreferenceUtils.getChatList(this);

        ChatListData data = getChatListDataByUsers(chatList, user._id, mAdult._id);
        if (data == null || data.roomMetaData.id == null || data.roomMetaData.id.isEmpty()) {
            Log.d("devlog", "chatting after getting chat list");
            LoadingProgressDialog.getInstance().show(this);
            NetworkService.getChatRoomByUser(this, mAdult._id).then(new DoneCallback<ChatListData>() {
                @Override
                public void onDone(ChatListData result) {
                    if (result != null && result.roomMetaData.id != null && !result.roomMetaData.id.isEmpty()) {
                        // The fetched room is appended to the in-memory list, so the list handed
                        // to MessageManager contains the room being opened.
                        chatList.add(result);
                        MessageManager.getInstance().startChatting(RoleUserDetailActivity.this, chatList, result, null, null);
                    } else {
                        Toast.makeText(RoleUserDetailActivity.this, getResources().getString(R.string.not_friends_yet), Toast.LENGTH_SHORT).show();
                    }
                }
            }).fail(new FailCallback<Exception>() {
                @Override
                public void onFail(Exception result) {
                    ApiCallbackHandler.handleOnFailure(RoleUserDetailActivity.this, result);
                }
            }).always(new AlwaysCallback<ChatListData, Exception>() {
                @Override
                public void onAlways(Promise.State state, ChatListData resolved, Exception rejected) {
                    LoadingProgressDialog.getInstance().hide();
                    btnChat.setEnabled(true);
                }
            });
        } else {
            Log.d("devlog", "chatting without getting chat list");
            MessageManager.getInstance().startChatting(this, chatList, data, null, null);
            btnChat.setEnabled(true);
        }
    }

    /**
     * Does nothing when no update is pending, so a failed initial permission load leaves the
     * switch as it is.
     */
    private void revertLocateUpdate() {
        if (!mUpdatingLocate)
            return;
        mUpdatingLocate = false;
        switchLocate.setChecked(mLocateBeforeUpdate);
        tvArrow.getTvTitle().setTextColor(switchLocate.isChecked() ? Color.BLACK : getResources().getColor(R.color.gray_alert_text));
    }

    /**
     * Returns the first room of type "single" whose authorizedUsers contains both ids, or null if
     * there is none. For example, for ids a and b, a single room with [a, b] matches, while a
     * group room holding both is skipped.
     */
    private ChatListData getChatListDataByUsers(ArrayList<ChatListData> list, String user1Id, String user2Id) {
        for (ChatListData data : list) {
            if (data.roomMetaData.type.equals("single")) {
                ArrayList<String> authorizedUsers = data.roomMetaData.authorizedUsers;
                if (authorizedUsers.contains(user1Id) && authorizedUsers.contains(user2Id)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Shared by the permission load and update; the id argument tells which request replied.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int id, Object object) {
            JSONObject data = (JSONObject) object;
            // Replies without "success": true, and failed calls, restore the switch and title
            // to their state before a pending location update.
            if (data == null || !data.has("success") || !data.optBoolean("success")) {
                revertLocateUpdate();
                return;
            }
            // Clearing the flag on success makes the next tap record a fresh baseline.
            mUpdatingLocate = false;
            switch (id) {
                // Both ids set the switch from "active"; only GET_LOCATION_PERMISSION also
                // recolours the title.
                case ApiConstant.GET_LOCATION_PERMISSION:
                    try {
                        final boolean isActive;
                        // If "active" is missing, the exception is caught and the switch keeps its
                        // current value before the title is coloured from it.
                        isActive = data.getBoolean("active");
                        switchLocate.setChecked(isActive);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    tvArrow.getTvTitle().setTextColor(switchLocate.isChecked() ? Color.BLACK : getResources().getColor(R.color.gray_alert_text));
                    break;
                case ApiConstant.POST_UPDATE_LOCATION_PERMISSION:
                    try {
                        boolean isActive;
                        isActive = data.getBoolean("active");
                        // The title colour for an update was already set in onClick from the
                        // tapped state, so only the switch is set from the server's value here.
                        switchLocate.setChecked(isActive);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Object err, Context context) {
            // A failed load or update reverts only when an update is pending.
            revertLocateUpdate();
        }
    };
}
