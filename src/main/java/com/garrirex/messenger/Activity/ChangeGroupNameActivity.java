/*
 * Renames a group chat room. Save posts the new name for roomID. On a success response it renames
 * the room in the cached chat list, both in MessageManager and in shared preferences. It then
 * sends ACTION_CHANGE_ROOM_NAME with "roomId" and "roomName" through LocalBroadcastManager so
 * other screens can update, and goes back.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChangeGroupNameActivity extends ToolbarActivity implements View.OnClickListener {
    public static final String TAG = ChangeGroupNameActivity.class.getSimpleName();

    /**
     * Receivers registered with LocalBroadcastManager for this action get the extras "roomId" and
     * "roomName"; note the lower-case "d", unlike the "roomID" extra this activity reads.
     */
    public static final String ACTION_CHANGE_ROOM_NAME = "onRoomNameChanged";

    private String roomID = "";

    private EditText etRoomName;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_group_name);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("roomID"))
            roomID = getIntent().getExtras().getString("roomID", "");

        initToolbar(getResources().getString(R.string.title_change_group_name), R.drawable.new_icon_back, null);

        initView();
    }

    private void initView() {
        setImgLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        etRoomName = findViewById(R.id.et_room_name);
        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // Only an empty field is rejected; the text is not trimmed, so a name of only
                // spaces is sent as typed.
                if(!TextUtils.isEmpty(etRoomName.getText().toString()))
                    ApiUserCallback.getInstance().postChangeRoomName(this, roomID, etRoomName.getText().toString(), mApiCallback);
                break;
        }
    }

    private final ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int command, Object response) {
            JSONObject json = (JSONObject) response;
            // Any response without a true "success" is ignored, and so is onFailure, leaving the
            // user on this screen.
            if (json.has("success") && json.optBoolean("success", false)) {
                // POST_CHANGE_ROOM_NAME is the change room name request
                if (command == ApiConstant.POST_CHANGE_ROOM_NAME) {
                    // The name is read from the field again when the response arrives rather than
                    // kept from the request.
                    String roomName = etRoomName.getText().toString();
                    saveChatList(roomID, roomName);

                    Intent intent = new Intent(ACTION_CHANGE_ROOM_NAME);
                    intent.putExtra("roomId",roomID);
                    intent.putExtra("roomName",roomName);
                    LocalBroadcastManager.getInstance(ChangeGroupNameActivity.this).sendBroadcast(intent);

                    onBackPressed();
                }
            }
        }

        @Override
        public void onFailure(int command, Object response, Context context) {

        }
    };

    /**
     * Scans the stored list and renames only the first room whose id matches; if none matches, the
     * list is saved back unchanged. The in-memory copy and the stored copy get the same list.
     */
    private void saveChatList(String roomId, String roomName) {
        ArrayList<ChatListData> mList = SharedPreferenceUtils.getChatList(this);
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).roomMetaData.id.equals(roomId)) {
                mList.get(i).roomMetaData.name = roomName;
                Log.d("devlog", TAG + " roomId=" + mList.get(i).roomMetaData.id + " roomName=" + mList.get(i).roomMetaData.name);
                break;
            }
        }

        MessageManager.getInstance().setListData(mList);
        SharedPreferenceUtils.setChatList(this, mList);
    }
}
