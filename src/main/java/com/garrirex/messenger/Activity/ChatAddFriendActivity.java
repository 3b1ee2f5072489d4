/*
 * Lists the confirmed friends who are not yet in a chat room, lets the user switch some on, and
 * posts them to be added to that room. onCreate reads the room id, builds the views, then loadData
 * picks a path. If the cached friend list is under 20 seconds old, only the room is fetched.
 * Otherwise the room and the friend list are fetched together. Both paths end in showList, which
 * fills the shared userList. The switch listener writes selection flags into that list, and the
 * submit handler reads them back through getSelectList and, on success, writes the new members
 * into the cached chat list.
 */
package com.garrirex.messenger.Activity;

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
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.ApiCallbackHandler;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;
import org.jdeferred2.multiple.MultipleResults2;
import org.jdeferred2.multiple.OneReject;

public class ChatAddFriendActivity extends ToolbarActivity implements SearchView.OnQueryTextListener {
    public static final String TAG = ChatAddFriendActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private NewGroupAdapter mAdapter;
    private SearchView searchView;
    private String roomId = "";
    /**
     * Candidates shown in the adapter, rebuilt by showList; each User's isCheck flag is the only
     * record of selection, read by getSelectList.
     */
    private ArrayList<User> userList = new ArrayList<>();
    private View.OnClickListener onSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((User) view.getTag()).isCheck = ((SwitchCompat) view).isChecked();
            tvRightSetText(String.format(getResources().getString(R.string.add_friend_toolbar_right), getSelectList().size()));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_add_friend);
        // The right toolbar text starts with a selection count of 0 and is what the submit
        // listener below is attached to.
        initToolbar(getResources().getString(R.string.title_add_friend_to_group), null, String.format(getResources().getString(R.string.add_friend_toolbar_right), 0));
        // Without the extra, roomId stays the empty string and is still used for the requests and
        // cache lookups.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("roomID")) {
            roomId = getIntent().getExtras().getString("roomID", "");
        }
        initView();
        loadData();
    }

    private void initView() {
        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<User> list = getSelectList();
                Log.d("stephenlog", "list.size()=" + list.size());
                // Nothing is sent unless at least one user is selected; an empty selection only
                // shows the hint toast.
                if (list.size() >= 1) {
                    NetworkService.postAddUserToChatRoom(ChatAddFriendActivity.this, roomId, list).done(new DoneCallback<String>() {
                        @Override
                        public void onDone(String result) {
                            // The cached chat list is updated with the added users before the
                            // activity closes.
                            saveToSharedPref(list);
                            finish();
                        }
                    }).fail(new FailCallback<java.lang.Exception>() {
                        @Override
                        public void onFail(java.lang.Exception response) {
                            // Failures are reported only while the activity is not finishing.
                            if (!isFinishing()) {
                                ApiCallbackHandler.handleOnFailure(ChatAddFriendActivity.this, response);
                            }
                        }
                    });

                } else {
                    Toast.makeText(ChatAddFriendActivity.this, getResources().getString(R.string.group_add_friend_hint), Toast.LENGTH_SHORT).show();
                }
            }
        });
        searchView = findViewById(R.id.search_view);
        initSearchBar();
        recyclerView = findViewById(R.id.recyclerview);
        mAdapter = new NewGroupAdapter(this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(onSwitchClickListener);
    }

    private void initSearchBar() {
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search));
        EditText textView = searchView.findViewById(R.id.search_src_text);
        textView.setTextColor(Color.BLACK);
        textView.setHintTextColor(getResources().getColor(R.color.gray_new_search_hint));
        // change glass color
        ImageView v = searchView.findViewById(R.id.search_button);
        v.setColorFilter(getResources().getColor(R.color.gray_new_search_hint), PorterDuff.Mode.SRC_ATOP);
    }

    private void loadData() {
        long friendListTimestamp = SharedPreferenceUtils.getFriendListTimestamp(this);
        long currentTimestamp = System.currentTimeMillis();
        long timeDiff = currentTimestamp - friendListTimestamp;
        // Age of the cached friend list in milliseconds, e.g. stored 5000 ms ago takes the
        // room-only path and reuses cached friends, while 30000 ms ago refetches both room and
        // friends.
        if (timeDiff < 20000) {
            Log.d("stephenlog", TAG + " getChatDataThenShowList");
            getChatDataThenShowList(roomId);
        } else {
            Log.d("stephenlog", TAG + " getChatDataAndFriendsThenShowList");
            getChatDataAndFriendsThenShowList(roomId);
        }
    }

    private void getChatDataThenShowList(final String roomId) {
        // The dialog is shown only if the activity is alive, but the always callback below hides
        // it on either outcome.
        if (!isFinishing()) {
            LoadingProgressDialog.getInstance().show(this);
        }

        NetworkService.getChatRoomById(this, roomId).then(new DoneCallback<ChatListData>() {
            @Override
            public void onDone(ChatListData result) {
                ChatListData chatListData = result;
                // A resolved but null room falls back to the cached copy, which may itself be null
                // and then makes showList show nothing new.
                if (chatListData == null) {
                    // if we cannot get any data from the server, use it from the sharedpref instead
                    chatListData = getChatFromSharedPref(roomId);
                }
                final ArrayList<Friend> friends = SharedPreferenceUtils.getFriendList(ChatAddFriendActivity.this);
                showList(chatListData, friends);
            }
        }).fail(new FailCallback<java.lang.Exception>() {
            @Override
            public void onFail(java.lang.Exception response) {
                ApiCallbackHandler.handleOnFailure(ChatAddFriendActivity.this, response);
            }
        }).always(new AlwaysCallback<ChatListData, java.lang.Exception>() {
            @Override
            public void onAlways(Promise.State state, ChatListData resolved, java.lang.Exception rejected) {
                LoadingProgressDialog.getInstance().hide();
            }
        });
    }

    /**
     * Linear scan of the cached chat list for the first room whose metadata id equals roomId;
     * returns null when none matches.
     */
    private ChatListData getChatFromSharedPref(String roomId) {
        ChatListData chatFromSharedPref = null;
        ArrayList<ChatListData> chatList = SharedPreferenceUtils.getChatList(this);
        for (ChatListData chatListData : chatList) {
            if (chatListData.roomMetaData.id.equals(roomId)) {
                chatFromSharedPref = chatListData;
                break;
            }
        }
        return chatFromSharedPref;
    }

    private void getChatDataAndFriendsThenShowList(final String roomId) {
        if (!isFinishing()) {
            LoadingProgressDialog.getInstance().show(this);
        }

        // when() resolves only after both promises resolve and rejects with the first rejection,
        // wrapped in a OneReject.
        DeferredManager dm = new DefaultDeferredManager();
        Promise p1 = NetworkService.getChatRoomById(this, roomId);
        Promise p2 = NetworkService.getFriendList(this, "", "1");
        dm.when(p1, p2).then(new DoneCallback<MultipleResults2<ChatListData, ArrayList<Friend>>>() {
            @Override
            public void onDone(MultipleResults2<ChatListData, ArrayList<Friend>> results) {
                // getFirst is the result of p1 (the room) and getSecond of p2 (the friends),
                // matching the order passed to when().
                ChatListData chatListData = results.getFirst().getResult();
                if (chatListData == null) {
                    // if we cannot get any data from the server, use it from the sharedpref instead
                    chatListData = getChatFromSharedPref(roomId);
                }

                // handle the friends.
                ArrayList<Friend> friends = results.getSecond().getResult();
                // Each result falls back to the cache on its own, so a null room and a good friend
                // list are handled independently.
                if (friends == null) {
                    // if we cannot get any data from the server, use it from the sharedpref instead
                    friends = SharedPreferenceUtils.getFriendList(ChatAddFriendActivity.this);
                }
                showList(chatListData, friends);
            }
        }).fail(new FailCallback<OneReject<Object>>() {
            @Override
            public void onFail(OneReject<Object> result) {
                // Only rejections that are Exceptions reach the shared error handler; other reject
                // values are ignored.
                if (!isFinishing() && result.getReject() instanceof java.lang.Exception) {
                    ApiCallbackHandler.handleOnFailure(ChatAddFriendActivity.this, (java.lang.Exception) result.getReject());
                }
            }
        }).always(new AlwaysCallback<MultipleResults2<ChatListData, ArrayList<Friend>>, OneReject<Object>>() {
            @Override
            public void onAlways(Promise.State state, MultipleResults2<ChatListData, ArrayList<Friend>> resolved, OneReject<Object> rejected) {
                // The dialog is hidden on success or failure, unless the activity is already
                // finishing.
                if (!isFinishing()) {
                    LoadingProgressDialog.getInstance().hide();
                }
            }
        });
    }

    private void showList(ChatListData chatListData, ArrayList<Friend> friendList) {
        // userList is cleared before the null check, so a null room leaves it empty while the
        // adapter keeps whatever it showed before.
        userList.clear();
        if (chatListData == null) return;
        for (Friend friend : friendList) {
            if (!friend.confirm) continue;//未確認好友的話跳過
            boolean isInRoom = false;
            // Each friend is compared by _id against every current room member, so members already
            // present are left out of the candidates.
            for (User user : chatListData.users) {
                if (user._id.equals(friend.friend._id)) {
                    isInRoom = true;
                }
            }

            if (!isInRoom) {
                userList.add(friend.friend);
            }
        }
        Log.d("stephenlog", "userList after removal=" + userList);
        // Case-insensitive name order, e.g. "alice" sorts before "Bob".
        Collections.sort(userList, new Comparator<User>() {
            @Override
            public int compare(User item1, User item2) {
                return item1.getName().compareToIgnoreCase(item2.getName());
            }
        });
        if (!isFinishing()) {
            // The adapter receives userList itself, so isCheck changes made through the switches
            // stay visible to getSelectList.
            mAdapter.setData(userList);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView; filtering happens on every text change
        // instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Empty or null text removes the filter; any other text is passed to the adapter as the
        // filter.
        if (TextUtils.isEmpty(s)) {
            mAdapter.clearFilter();
        } else {
            mAdapter.setFilter(s);
        }
        return false;
    }

    /**
     * Builds a fresh list on each call from the checked entries of userList, in userList's sorted
     * order.
     */
    private ArrayList<User> getSelectList() {
        ArrayList<User> list = new ArrayList<>();
        for (User user : userList) {
            if (user.isCheck) {
                list.add(user);
            }
        }
        return list;
    }

    /**
     * Mirrors a successful add into the cached chat list: each selected id is added to the room's
     * authorizedUsers if absent and each selected user to its users if absent, then the whole list
     * is written back; if the room is not cached, nothing is saved.
     */
    private void saveToSharedPref(final ArrayList<User> selectedUserList) {
        ArrayList<ChatListData> chatList = SharedPreferenceUtils.getChatList(this);
        int position = -1;
        for (int i = 0; i < chatList.size(); i++) {
            if (chatList.get(i).roomMetaData.id.equals(roomId)) {
                position = i;
                break;
            }
        }

        // can find the correct room
        if (position != -1) {
            Log.d("stephenlog", TAG + " chatListData=" + chatList.get(position));
            // A copy of the members taken before the loop, so the presence check compares against
            // the room's original members rather than users appended during this loop.
            ArrayList<User> listUsers = new ArrayList<>();
            listUsers.addAll(chatList.get(position).users);
            for (User user : selectedUserList) {
                if (!chatList.get(position).roomMetaData.authorizedUsers.contains(user._id)) {
                    // see if the userID is registered in the room-metadata
                    chatList.get(position).roomMetaData.authorizedUsers.add(user._id);
                }

                // see if the user can be correctly shown in the users array
                boolean isInRoom = false;
                for (User userInRoom : listUsers) {
                    if (userInRoom._id.equals(user._id)) {
                        isInRoom = true;
                    }
                }
                if (!isInRoom) {
                    chatList.get(position).users.add(user);
                }
            }
            Log.d("stephenlog", TAG + " chatListData to be saved=" + chatList.get(position));
            SharedPreferenceUtils.setChatList(this, chatList);
        }
    }
}
