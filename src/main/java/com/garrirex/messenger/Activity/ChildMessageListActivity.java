/*
 * Shows the chat rooms of the user passed in the intent, reusing the message-list layout with its
 * tab bar and child list hidden. Each resume first shows the room list cached in
 * SharedPreferenceUtils. It then fetches a fresh list through ApiUserCallback unless the cache is
 * initialized and under a minute old. The server reply arrives in mApiCallback and replaces the
 * displayed rooms. Tapping a room reads the room data and color from the view's tag map and opens
 * ChildChatActivity with them and the user.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.MessageListAdapter;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ChildMessageListActivity extends ToolbarActivity implements View.OnClickListener {
    public final static String TAG = ChildMessageListActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private MessageListAdapter mAdapter;
    private User mUser;
    /**
     * 1000 × 60 = 60,000 ms, the age limit below which the cached list is reused.
     */
    private final long ONE_MIN = 1000 * 60L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(User.TAG)) {
            mUser = getIntent().getExtras().getParcelable(User.TAG);
            // The toolbar is only set when the intent carries the user.
            initToolbar(String.format(getResources().getString(R.string
                    .title_child_message_list), mUser.getName()), R.drawable.new_icon_back, null);
        }
        initView();
    }

    private void initView() {
        findViewById(R.id.ll_message_tab).setVisibility(View.GONE);
        findViewById(R.id.recyclerview_child_list).setVisibility(View.GONE);
        setImgLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerview_user_message);
        mAdapter = new MessageListAdapter(this);
        // This activity handles row taps through onClick.
        mAdapter.setOnClickListener(this, null);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("devlog", TAG + " onResume");

        ArrayList<ChatListData> chatListDataList = SharedPreferenceUtils.getChildChatList(ChildMessageListActivity.this);
        ArrayList<ChatListData> handledChatListData;
        if(chatListDataList != null) {
            // Rooms pass through MessageManager's getTitleMsgList before display, both here and
            // after a server fetch.
            handledChatListData = MessageManager.getInstance().getTitleMsgList(chatListDataList);
            mAdapter.setData(handledChatListData);
        }

        long now = System.currentTimeMillis();
        long lastTimeStamp = SharedPreferenceUtils.getChildChatListTimestamp(ChildMessageListActivity.this);
        boolean init = SharedPreferenceUtils.isChildChatListInitialized();
        // Skips the fetch only when both conditions hold. For example, a list fetched 30 s ago
        // skips, while 90 s ago or an uninitialized cache fetches. Exactly 60,000 ms still counts
        // as fresh.
        if(now - lastTimeStamp <= ONE_MIN && init) {
            Log.d("devlog", "< 1m, skip getting child chat list");
        }
        else {
            Log.d("devlog", "> 1m, get child chat list");

            ApiUserCallback.getInstance().getChildChatRoomList(this, mUser._id, mApiCallback);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The adapter's row tag must be a map holding the room under ChatListData.TAG and the
        // color under "color".
        Map<String, Object> dataMap = (Map<String, Object>)view.getTag();
        ChatListData data = (ChatListData) dataMap.get(ChatListData.TAG);
        Constant.FenColor color = (Constant.FenColor)dataMap.get("color");
        // There is only a default branch, so any tapped view opens the chat.
        switch (viewId) {
            default: {
                Bundle bundle = new Bundle();
                bundle.putParcelable(ChatListData.TAG, data);
                bundle.putParcelable(User.TAG, mUser);
                bundle.putSerializable("color", color);
                startActivity(new Intent().setClass(this, ChildChatActivity.class).putExtras(bundle));
            } break;
        }
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject data = (JSONObject) response;
            // A reply without "success" set to true is ignored, leaving the cached list on screen.
            if (!data.has("success") || !data.optBoolean("success", false)) {
                return;
            }

            switch (requestCode) {
                // child chat room list request
                case ApiConstant.GET_CHILD_CHAT_ROOM_LIST: {
                    ArrayList<ChatListData> chatList = new ArrayList<>();
                    // Each element of the "rooms" array becomes one ChatListData, in server order.
                    for (int i = 0; i < (data.optJSONArray("rooms").length()); i++) {
                        ChatListData chatListData = new ChatListData(data.optJSONArray("rooms").optJSONObject(i));
                        chatList.add(chatListData);
                    }
                    mAdapter.setData(MessageManager.getInstance().getTitleMsgList(chatList));
                } break;
            }
        }

        @Override
        public void onFailure(int requestCode, Object result, Context context) {

        }
    };
}
