/*
 * Lets the user build a group chat from their friends. onResume fetches the friend list, and the
 * reply is sorted by first name and handed to NewGroupAdapter. Each switch toggle writes isCheck
 * onto the matching User in userList, so those flags are the selection shared by the reply
 * handler, the switch listener and getSelectList. Tapping the toolbar right text needs at least
 * one checked friend and a room name before the room is posted. A successful reply stores the room
 * in the shared-preference chat list, sends a system message, opens the chat and closes this
 * screen.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.NewGroupAdapter;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewGroupActivity extends ToolbarActivity implements View.OnClickListener, SearchView.OnQueryTextListener {
    public static final String TAG = NewGroupActivity.class.getSimpleName();

    private EditText etRoomName;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private NewGroupAdapter mAdapter;

    /**
     * Holds the friends from the latest reply; setData receives this same reference, and the
     * isCheck flags on its User objects are the only record of which friends are picked.
     */
    private ArrayList<User> userList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        // The right text starts at a count of 0; showSelectCount reformats the same string with
        // the current count on every toggle and every friend list reply.
        initToolbar(getResources().getString(R.string.title_new_group),
                null, String.format(getResources().getString(R.string.new_group_toolbar_right), 0));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The friend list is fetched on every resume, not just once; the reply arrives in
        // mApiCallback as action GET_FRIEND_LIST.
        ApiUserCallback.getInstance().getFriendList(this, mApiCallback, "1");
    }

    private void initView() {
        // With no friend checked a tap does nothing at all. With friends checked but an empty name
        // it shows a hint and stops. The name is not trimmed, so a name of only spaces passes the
        // check.
        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<User> selectList = getSelectList();
                if (selectList.size() > 0) {
                    if (TextUtils.isEmpty(etRoomName.getText().toString())) {
                        Toast.makeText(NewGroupActivity.this, getResources().getString(R.string.group_create_hint), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ApiUserCallback.getInstance().postCreateNewChatRoom(NewGroupActivity.this, etRoomName.getText().toString(), selectList, mApiCallback);
                }
            }
        });

        // The click listener above reads etRoomName only when tapped, so assigning the view after
        // registering it is fine.
        etRoomName = findViewById(R.id.et_room_name);
        searchView = findViewById(R.id.search_view);
        initSearchBar();
        recyclerView = findViewById(R.id.recyclerview);
        mAdapter = new NewGroupAdapter(this);
        recyclerView.setAdapter(mAdapter);
        // onSwitchClickListener is a field initializer, so it already exists when onCreate runs
        // this line.
        mAdapter.setOnClickListener(onSwitchClickListener);
    }

    private void initSearchBar() {
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search));

        // These are the SearchView's own inner text field and close button, looked up by
        // appcompat's ids so the query text, hint and close icon can be recolored.
        EditText txtSearchText = searchView.findViewById(R.id.search_src_text);
        txtSearchText.setTextColor(Color.BLACK);
        txtSearchText.setHintTextColor(getResources().getColor(R.color.gray_new_search_hint));

        ImageView closeBtn = searchView.findViewById(R.id.search_close_btn);
        closeBtn.setColorFilter(getResources().getColor(R.color.gray_new_search_hint), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens as the user types.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filtering is left to the adapter; an empty query restores the full list instead of
        // filtering on "".
        if (TextUtils.isEmpty(query)) {
            mAdapter.clearFilter();
        } else {
            mAdapter.setFilter(query);
        }
        return false;
    }

    /**
     * Builds a new list on each call by scanning userList, so the result follows userList's order,
     * which is by first name once a reply has arrived.
     */
    private ArrayList<User> getSelectList() {
        ArrayList<User> selectUser = new ArrayList<>();
        for (User user : userList) {
            if (user.isCheck) {
                selectUser.add(user);
            }
        }
        return selectUser;
    }

    /**
     * A reply is ignored unless it is non-null and carries "success" set to true. Action
     * GET_FRIEND_LIST is the friend list and POST_CREATE_NEW_GROUP_CHAT_ROOM is the created room.
     * Failures are ignored.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int action, Object obj) {
            JSONObject response = (JSONObject) obj;
            if (response != null && response.has("success") && response.optBoolean("success")) {
                switch (action) {
                    case ApiConstant.GET_FRIEND_LIST:
                        // Cleared before refilling because onResume fetches again, so each reply
                        // replaces the list rather than appending to it. Friends picked before
                        // stay picked.
                        ArrayList<User> selectList = getSelectList();
                        userList.clear();
                        JSONArray friends = response.optJSONArray("friends");
                        for (int i = 0; i < friends.length(); i++) {
                            Friend friend = new Friend(friends.optJSONObject(i));
                            // A friend is matched by _id because the reply builds new User
                            // objects; if the friend with _id "a" was checked before, the new "a"
                            // object gets isCheck set again.
                            for (User user : selectList)
                                if (user._id.equals(friend.friend._id)) friend.friend.isCheck = true;
                            userList.add(friend.friend);
                        }
                        // Case-insensitive order: "alice", "Bob" and "carl" sort in that order
                        // regardless of capitals.
                        Collections.sort(userList, new Comparator<User>() {
                            @Override
                            public int compare(User lhs, User rhs) {
                                return lhs.firstname.compareToIgnoreCase(rhs.firstname);
                            }
                        });
                        // The adapter is given the list only after sorting, so it shows it in
                        // sorted order.
                        mAdapter.setData(userList);
                        showSelectCount();
                        break;
                    case ApiConstant.POST_CREATE_NEW_GROUP_CHAT_ROOM:
                        JSONObject info = response.optJSONObject("room");
                        ChatListData chatListData = new ChatListData(info);
                        // A room is stored and opened only if the reply carries room metadata with
                        // an id; the screen closes either way.
                        if (chatListData.roomMetaData != null && chatListData.roomMetaData.id != null) {
                            saveToSharedPref(chatListData);
                            String username = SharedPreferenceUtils.getUserName(NewGroupActivity.this);
                            String message = getResources().getString(R.string.created_a_group);
                            // The creator's name and the "created a group" text go out as a system
                            // message before the chat screen is opened.
                            MessageManager.getInstance().sendSysMessage(NewGroupActivity.this, chatListData.roomMetaData.id, username, message);
                            MessageManager.getInstance().startChatting(NewGroupActivity.this, chatListData, null, null);
                        }
                        NewGroupActivity.this.finish();
                        break;
                }
            }
        }

        @Override
        public void onFailure(int action, Object obj, Context context) {
        }
    };

    private View.OnClickListener onSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter must tag each switch with its User; the switch's new checked state is
            // copied onto that object.
            User obj = (User) v.getTag();
            obj.isCheck = ((SwitchCompat) v).isChecked();

            showSelectCount();
        }
    };

    /** The toolbar's right text shows how many friends are checked. */
    private void showSelectCount() {
        tvRightSetText(String.format(getResources().getString(R.string.new_group_toolbar_right), getSelectList().size()));
    }

    /**
     * Reads the whole stored chat list, appends the new room and writes the list back; it does not
     * check whether the room is already there.
     */
    private void saveToSharedPref(ChatListData chatListData) {
        Log.d("devlog", TAG + " chatListData=" + chatListData);

        ArrayList<ChatListData> chatlist = SharedPreferenceUtils.getChatList(this);
        chatlist.add(chatListData);
        SharedPreferenceUtils.setChatList(this, chatlist);
    }
}
