/*
 * Lets the user choose which of a child's confirmed adults receive a reminder, and returns the
 * additions and removals to the caller. The extras supply the already selected users under
 * User.TAG and the child under Child.TAG. Loading chains two GET_CHILD_ROLE_LIST requests, first
 * "master" and then "manager", and the adapter is filled only after the second one answers. The
 * right toolbar button compares the adapter's selection with the loaded list and finishes with the
 * result.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.RemindListAdapter;
import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.Adult;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemindListActivity extends ToolbarActivity {

    public static final String TAG = RemindListActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private RemindListAdapter mAdapter;
    private User mChild;

    private ArrayList<User> selectUserList = new ArrayList<>();
    private ArrayList<User> remindUserList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_list);

        initToolbar(getResources().getString(R.string.title_remind_list),
                null,
                getResources().getString(R.string.dialog_ok));

        // get previous data
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(User.TAG)) {
            // The preselection the adapter starts from; it stays an empty list when the caller
            // passes none.
            selectUserList = (ArrayList<User>) bundle.getSerializable(User.TAG);
        }
        if (bundle != null && bundle.containsKey(Child.TAG)) {
            mChild = bundle.getParcelable(Child.TAG);
        }

        initView();
    }

    private void initView() {

        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each loaded user is added and then removed again if its _id matches any selected
                // user, so users ends up as the loaded users that were not selected. For example,
                // loaded A, B, C with B selected gives add_notice [B] and remove_notice [A, C].
                ArrayList<User> users = new ArrayList<>();
                ArrayList<User> selectUsers = mAdapter.getSelectUserList();
                for (int i = 0; i < remindUserList.size(); i++) {
                    users.add(remindUserList.get(i));
                    for (int j = 0; j < selectUsers.size(); j++) {
                        if (remindUserList.get(i)._id.equals(selectUsers.get(j)._id)) {
                            users.remove(remindUserList.get(i));
                        }
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("add_notice", selectUsers);
                bundle.putSerializable("remove_notice", users);

                // Both lists go in one Bundle, which is put as a single extra under User.TAG.
                setResult(RESULT_OK, new Intent().putExtra(User.TAG, bundle));
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        mAdapter = new RemindListAdapter(this);
        recyclerView.setAdapter(mAdapter);

        // Needs mChild from the extras. Only the master list is requested here; the callback
        // requests the manager list next.
        ApiChildCallback.getInstance().getChildRoleList(this, mChild._id, "master", mApiCallback);
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object object) {
            JSONObject obj = (JSONObject) object;
            // Request GET_CHILD_ROLE_LIST serves both roles; the key present in the response tells
            // which stage it is. A "master" response restarts the list and then requests managers.
            if (requestCode == ApiConstant.GET_CHILD_ROLE_LIST) {
                if (obj != null && obj.has("success")) {
                    if (obj.optBoolean("success")) {
                        if (obj.has("master")) {
                            // Clearing on the master response keeps a repeated load from adding
                            // the same adults twice.
                            remindUserList.clear();
                            addToList(obj.optJSONArray("master"));
                            ApiChildCallback.getInstance().getChildRoleList(RemindListActivity.this, mChild._id, "manager", mApiCallback);
                        } else {
                            if (obj.has("manager")) {
                                addToList(obj.optJSONArray("manager"));
                            }
                            // Runs on the manager stage even without a "manager" key, in which
                            // case only masters are shown.
                            mAdapter.setData(remindUserList, selectUserList);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int requestCode, Object object, Context context) {

        }
    };

    /**
     * Only adults with confirm set are converted and listed; unconfirmed ones never appear for
     * selection.
     */
    private void addToList(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            Adult adult = new Adult(array.optJSONObject(i));
            if (adult.confirm) {
                remindUserList.add(adult.toUser());
            }
        }
    }
}
