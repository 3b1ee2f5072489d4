/*
 * Lists friends that are confirmed child accounts and are not yet among the user's children, lets
 * the list be narrowed by name, and opens the access-code screen for a tapped entry. onCreate
 * builds the views first and then requests the friend list. That reply fills mList and starts the
 * child-list request, whose reply strips already-linked children from mList and hands it to the
 * adapter. The two requests therefore run one after the other and share mApiCallback, with
 * requestCode telling the replies apart. Search works on the pruned mList, so it finds only
 * entries the second reply left in place.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.FriendListAdapter;
import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddChildFromFriendActivity extends ToolbarActivity implements SearchView.OnQueryTextListener, OnAdapterItemClickListener {
    public static final String TAG = AddChildFromFriendActivity.class.getSimpleName();

    private SearchView searchView;
    private RecyclerView recyclerView;
    private FriendListAdapter mAdapter;
    /**
     * Friends offered for adding: filled by the friend reply, pruned by filterChildList, and the
     * full set the search filters from.
     */
    private ArrayList<User> mList = new ArrayList<>();
    /**
     * Children from the child-list reply, used only to decide which friends to hide.
     */
    private ArrayList<Child> mChildList = new ArrayList<>();

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject res = (JSONObject) response;

            // Replies without a true "success" flag are dropped, as are failures, so the list then
            // stays empty.
            if (res != null && res.has("success")) {
                if (res.optBoolean("success")) {
                    switch (requestCode) {
                        // friend list
                        case ApiConstant.GET_FRIEND_LIST:
                            mList.clear();
                            JSONArray friends = res.optJSONArray("friends");

                            // Keeps only entries whose friend is a child account and whose
                            // friendship is confirmed; for example, three friends of whom two are
                            // confirmed children leave two users in mList.
                            for (int i = 0; i < friends.length(); i++) {
                                Friend friend = new Friend(friends.optJSONObject(i));

                                if (friend.friend.isChild && friend.confirm) {
                                    mList.add(friend.friend);
                                }
                            }

                            // The child list is requested only after mList is filled, so
                            // filterChildList always sees the complete friend set.
                            ApiChildCallback.getInstance().getChildList(AddChildFromFriendActivity.this, mApiCallback);
                            break;
                        // child list
                        case ApiConstant.GET_CHILD_LIST:
                            mChildList.clear();
                            JSONArray children = res.optJSONArray("children");

                            for (int i = 0; i < children.length(); i++) {
                                Child child = new Child(children.optJSONObject(i));

                                mChildList.add(child);
                            }

                            // Filtering comes before setData so the adapter never shows a friend
                            // who is already a child; for example, two kept friends where one id
                            // matches a child leave one row.
                            filterChildList();
                            mAdapter.setData(mList);
                            break;
                    }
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
        setContentView(R.layout.activity_add_child_from_friend);

        String title = getResources().getString(R.string.title_add_child_from_friend);
        initToolbar(title, 1);

        // initView runs before the request so mAdapter exists when the replies arrive.
        initView();
        ApiUserCallback.getInstance().getFriendList(this, mApiCallback);
    }

    private void initView() {
        searchView = findViewById(R.id.search_view);
        initSearchBar();

        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);
        mLinearLayout.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(mLinearLayout);
        mAdapter = new FriendListAdapter(this, FriendListAdapter.THEME_TYPE_WHITE);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnAdapterItemClickListener(this);
    }

    private void initSearchBar() {
        searchView.setOnQueryTextListener(this);
        // Shows the search field expanded instead of as a collapsed icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search));

        //text propertyForm
        EditText textView = searchView.findViewById(R.id.search_src_text);
        textView.setTextColor(Color.WHITE);
        textView.setHintTextColor(Color.WHITE);
        textView.setBackgroundResource(0);

        //icon propertyFrom
        ImageView icon = searchView.findViewById(R.id.search_mag_icon);
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        ImageView close = searchView.findViewById(R.id.search_close_btn);
        close.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Removes each user whose _id equals the child._id of some entry in mChildList, going through
     * the iterator so the list can shrink while it is walked. Each user is compared against every
     * child.
     */
    private void filterChildList() {
        Iterator<User> iterator = mList.iterator();

        while (iterator.hasNext()) {
            User User = iterator.next();

            for (Child child: mChildList) {
                if (child.child._id.equals(User._id)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to SearchView's own handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A fresh list on each change, so filtering never alters mList itself.
        ArrayList<User> searchFriendList = new ArrayList<>();
        searchFriendList.clear();
        // Empty text restores the whole pruned mList.
        if (TextUtils.isEmpty(newText)) {
            mAdapter.setData(mList);
        } else {
            for (User User : mList) {
                // Case-sensitive substring match on getName(); for example, "ann" matches "Joanna"
                // but not "Anna".
                if (User.getName().contains(newText)) {
                    searchFriendList.add(User);
                }
            }
            mAdapter.setData(searchFriendList);
        }

        return false;
    }

    @Override
    public void OnItemClick(Parcelable user) {
        // The adapter passes the tapped User as a Parcelable, and it is handed on under User.TAG
        // for EnterAccessCodeActivity to read.
        User mUser = (User) user;

        Bundle bundle = new Bundle();
        bundle.putParcelable(User.TAG, mUser);
        Intent intent = new Intent().setClass(this, EnterAccessCodeActivity.class)
                .putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void OnItemLongClick(Parcelable obj) {

    }
}
