/*
 * Shows the members of one chat room together with the current user. Each onResume requests the
 * room by the id taken from the intent. The callback, when the response's success flag is true and
 * the request code is the room lookup, builds a ChatListData from the "room" object, takes its
 * users, appends the current user from shared preferences and hands the list to the adapter.
 * Failures are ignored.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.UserListAdapter;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatUserActivity extends ToolbarActivity {
    public static final String TAG = ChatUserActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private UserListAdapter mAdapter;
    private ArrayList<User> mList = new ArrayList<>();
    private String roomID = "";
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject success = (JSONObject) response;
            // The response is used only when "success" is present and true; otherwise the list is
            // left unchanged.
            if (success.has("success") && success.optBoolean("success", false)) {
                // GET_CHAT_ROOM_BY_ID: get chat room by id
                if (requestCode == ApiConstant.GET_CHAT_ROOM_BY_ID) {
                    mList.clear();
                    ChatListData mData = new ChatListData(success.optJSONObject("room"));
                    // mList now refers to the room's own user list, so the current user is
                    // appended to that list.
                    mList = mData.users;
                    mList.add(SharedPreferenceUtils.getMyselfUser(ChatUserActivity.this));
                    Log.d("stephenlog", TAG + "Group chat user list:" + String.valueOf(mList));
                    mAdapter.setData(mList);
                }
            }
        }

        @Override
        public void onFailure(int requestCode, Object response, Context context) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user);
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("roomID")) {
            // Without the extra, roomID stays the empty string and is still sent in the request.
            roomID = getIntent().getExtras().getString("roomID", "");
        }
        initToolbar(getResources().getString(R.string.title_chat_user));
        initView();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerview);
        mAdapter = new UserListAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running in onResume rather than onCreate refetches the member list each time the screen
        // comes back into view.
        ApiUserCallback.getInstance().getChatRoomById(this, roomID, mApiCallback);
    }
}
