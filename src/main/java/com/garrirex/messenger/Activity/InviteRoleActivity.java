/*
 * Shows the Child's friends who can be invited into a manager or caregiver role, and sends an
 * invitation for a tapped friend. onCreate starts the role-list requests, and the single
 * mApiCallback routes every response by request code. Role lists fill alAdult. The friend list,
 * from the server or from a recent cached copy, fills alFriend with confirmed adult friends.
 * showFriendList then drops friends already confirmed in a role and hands both lists to the
 * adapter. A successful invitation is reported to the adapter through addSelectRole.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.InviteRoleListAdapter;
import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Module.Adult;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists friends who can be invited into a role for mChild. Type TYPE_ROLE_MANAGER is manager
 * and TYPE_ROLE_CAREGIVER is caregiver. Friends who already hold a confirmed role are left out.
 */
public class InviteRoleActivity extends ToolbarActivity implements OnAdapterItemClickListener {

    public static final String TAG = InviteRoleActivity.class.getSimpleName();

    private InviteRoleListAdapter mAdapter;

    private RecyclerView recyclerView;
    private TextView tvTip;

    /**
     * Confirmed, non-child friends; filterConfirmItem removes entries from it before display.
     */
    private ArrayList<User> alFriend = new ArrayList<>();

    /**
     * Manager unless the intent's "type" extra says otherwise. It chooses the title, the
     * empty-list tip and the role string sent on click.
     */
    private int type = Constant.TYPE_ROLE_MANAGER;

    /**
     * Holders of the master, manager and caregiver roles, gathered over the chained responses and
     * also passed to the adapter.
     */
    private ArrayList<Adult> alAdult = new ArrayList<>();


    /**
     * Replaced by the intent's Child extra when one is present; every request reads its child._id.
     */
    private Child mChild = new Child();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_role);

        //handle intent
        Bundle bd1 = getIntent().getExtras();

        if (bd1 != null) {
            if (bd1.containsKey("type")) {
                type = bd1.getInt("type", Constant.TYPE_ROLE_MANAGER);
            }
            if (bd1.containsKey(Child.TAG)) {
                mChild = bd1.getParcelable(Child.TAG);
            }
        }

        // A type other than TYPE_ROLE_MANAGER or TYPE_ROLE_CAREGIVER leaves the toolbar untitled,
        // and OnItemClick then sends nothing.
        switch (type) {
            case Constant.TYPE_ROLE_MANAGER:
                initToolbar(getResources().getString(R.string.title_invite_manager));
                break;
            case Constant.TYPE_ROLE_CAREGIVER:
                initToolbar(getResources().getString(R.string.title_invite_caregiver));
                break;
        }

        initView();

        // Starts a chain through request code GET_CHILD_ROLE_LIST: master, then manager, then
        // caregiver, then the friend list. Each response triggers the next request.
        ApiChildCallback.getInstance().getChildRoleList(this, mChild.child._id, "master", mApiCallback);

    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object object) {
            JSONObject jsonObject = (JSONObject) object;
            switch (requestCode) {
                case ApiConstant.GET_FRIEND_LIST:


                    // Cleared before parsing, so this response replaces earlier friends instead of
                    // adding to them. When success is false or missing, nothing is shown.
                    alFriend.clear();

                    if (jsonObject != null && jsonObject.has("success")) {
                        boolean success = jsonObject.optBoolean("success");
                        if (success) {
                            JSONArray friends = jsonObject.optJSONArray("friends");
                            for (int i = 0; i < friends.length(); i++) {
                                Friend f = new Friend(friends.optJSONObject(i));
                                // A friend whose request is unconfirmed, or whose account is a
                                // child, is skipped.
                                if (!f.friend.isChild && f.confirm) {
                                    alFriend.add(f.friend);
                                }
                            }

                            showFriendList();
                        }
                    }

                    break;
                case ApiConstant.GET_CHILD_ROLE_LIST:
                    if (jsonObject != null && jsonObject.has("success")) {
                        boolean success = jsonObject.optBoolean("success");
                        if (success) {
                            JSONArray jaAll = new JSONArray();
                            // Each key present in the response is handled in turn, so the branches
                            // taken depend on which keys the server returns.
                            if (jsonObject.has("master")) {
                                // A "master" response starts alAdult afresh; the later manager and
                                // caregiver responses only append to it.
                                alAdult.clear();
                                jaAll = jsonObject.optJSONArray("master");
                                for (int i = 0; i < jaAll.length(); i++) {
                                    Adult adult = new Adult(jaAll.optJSONObject(i));
                                    alAdult.add(adult);
                                }
                                ApiChildCallback.getInstance().getChildRoleList(InviteRoleActivity.this, mChild.child._id, "manager", mApiCallback);
                            }
                            if (jsonObject.has("manager")) {
                                JSONArray ja = jsonObject.optJSONArray("manager");
                                for (int i = 0; i < ja.length(); i++) {
                                    Adult adult = new Adult(ja.optJSONObject(i));
                                    alAdult.add(adult);
                                }
                                ApiChildCallback.getInstance().getChildRoleList(InviteRoleActivity.this, mChild.child._id, "caregiver", mApiCallback);
                            }
                            if (jsonObject.has("caregiver")) {
                                JSONArray ja = jsonObject.optJSONArray("caregiver");
                                for (int i = 0; i < ja.length(); i++) {
                                    Adult adult = new Adult(ja.optJSONObject(i));
                                    alAdult.add(adult);
                                }


                                // The friend list stored in SharedPreferences is reused if it is
                                // under 20000 ms (20 s) old. Otherwise it is fetched again and
                                // handled under request code GET_FRIEND_LIST.
                                if (System.currentTimeMillis() - SharedPreferenceUtils.getFriendListTimestamp(InviteRoleActivity.this) > 20000) {
                                    ApiUserCallback.getInstance().getFriendList(InviteRoleActivity.this, mApiCallback);
                                } else {
                                    // Cached entries pass through the same confirmed, non-child
                                    // filter as the server response.
                                    for (Friend f : SharedPreferenceUtils.getFriendList(InviteRoleActivity.this)) {
                                        if (!f.friend.isChild && f.confirm) {
                                            alFriend.add(f.friend);
                                        }
                                    }
                                    showFriendList();
                                }
                            }
                        }
                    }


                    break;
                case ApiConstant.POST_INVITE_CHILD_IDENTIFY:
                    if (jsonObject != null && jsonObject.has("success")) {
                        boolean success = jsonObject.optBoolean("success");
                        if (success) {
                            // Only a successful response updates the adapter; otherwise the list
                            // stays as it was.
                            mAdapter.addSelectRole();
                        }
                    }

                    break;
            }

        }

        // Failures on any request are ignored, so a failed step ends the chain and no list is
        // shown from it.
        @Override
        public void onFailure(int requestCode, Object jsonObject, Context context) {

        }
    };


    private void initView() {

        recyclerView = findViewById(R.id.recyclerview);
        tvTip = findViewById(R.id.tvTip);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new InviteRoleListAdapter(this, type);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnAdapterItemClickListener(this);
    }

    /**
     * Removes through the iterator so the list can shrink during the loop. A friend is dropped
     * only when some Adult has the same _id and confirm true; a friend with a pending, unconfirmed
     * role stays listed.
     */
    private void filterConfirmItem() {
        Iterator<User> iterator = alFriend.iterator();
        while (iterator.hasNext()) {
            User user = iterator.next();
            for (Adult adult : alAdult) {
                if (user._id.equals(adult._id) && adult.confirm) {
                    iterator.remove();
                    break;
                }
            }
        }
    }




    @Override
    public void OnItemClick(Parcelable p) {
        User user = (User) p;
        switch (type) {
            case Constant.TYPE_ROLE_MANAGER:
                ApiChildCallback.getInstance().postInviteChildIdentify(InviteRoleActivity.this, user._id, mChild.child._id, "manager", mApiCallback);
                break;
            case Constant.TYPE_ROLE_CAREGIVER:
                ApiChildCallback.getInstance().postInviteChildIdentify(InviteRoleActivity.this, user._id, mChild.child._id, "caregiver", mApiCallback);
                break;
        }
    }

    @Override
    public void OnItemLongClick(Parcelable p) {

    }

    /**
     * Runs only after alAdult is filled, since the filtering compares friends against it. With no
     * friends left, the list is hidden but keeps its space (INVISIBLE), and a role-specific tip
     * appears.
     */
    private void showFriendList() {
        filterConfirmItem();
        mAdapter.setData(alFriend, alAdult);
        if (alFriend.size() > 0) {
            tvTip.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "alFriend.size()<=0");
            tvTip.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            switch (type) {
                case Constant.TYPE_ROLE_MANAGER:
                    tvTip.setText(R.string.no_friend_tip);
                    break;
                case Constant.TYPE_ROLE_CAREGIVER:
                    tvTip.setText(R.string.no_friend_tip2);
                    break;
            }
        }
    }
}
