/*
 * Lets the user find other users by a typed query and open one to add as a friend, optionally on
 * behalf of a child passed in the intent. Typing schedules a delayed search, and the keyboard
 * search action runs it at once; both go through the searchUser runnable on mHandler. Each search
 * makes two chained requests whose results build up in mList, minus the signed-in user and the
 * child, and the adapter gets the list only after the second. When a child is set, a successful
 * detail screen closes this one with RESULT_OK.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.FriendListAdapter;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmailAddFriendActivity extends ToolbarActivity implements OnAdapterItemClickListener {

    public static final String TAG = EmailAddFriendActivity.class.getSimpleName();
    /**
     * Request code that ties the child-friend detail screen's result back to onActivityResult; the
     * plain friend detail screen is started without one.
     */
    private final int REQUEST_FRIEND_DETAIL = 1000;

    private RecyclerView recyclerView;
    private EditText etAccount;
    private FriendListAdapter mAdapter;

    private Handler mHandler = new Handler();
    /**
     * Shared by the two chained requests of one search: cleared when a search starts and handed to
     * the adapter when the second response arrives.
     */
    private ArrayList<User> mList = new ArrayList<>();
    private Child mChild;
    /**
     * False while the first of the two requests is awaited and true while the second is; onSuccess
     * uses it to choose between firing the second request and publishing the list.
     */
    private boolean isSearchFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_add);
        initToolbar(getResources().getString(R.string.title_add_friend), null, R.drawable.icon_new_scan_qrcode);
        // The child is optional; without it the screen adds friends for the signed-in user, and
        // only the self-filter applies to results.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Child.TAG)) {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }

        etAccount = findViewById(R.id.et_account);
        etAccount.addTextChangedListener(textWatcher);
        etAccount.setOnEditorActionListener(onEditorActionListener);

        recyclerView = findViewById(R.id.recyclerview);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new FriendListAdapter(this, FriendListAdapter.THEME_TYPE_GRAY);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnAdapterItemClickListener(this);

        // The right toolbar icon opens the QR scanner and forwards the child, so that path acts
        // for the same account.
        setImgRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                if (mChild != null) {
                    bundle.putParcelable(Child.TAG, mChild);
                }
                startActivity(new Intent().setClass(EmailAddFriendActivity.this, QRCodeScanActivity.class).putExtras(bundle));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending delayed search so it does not fire while the screen is in the
        // background; a request already sent still delivers to mApiCallback.
        mHandler.removeCallbacks(searchUser);
    }

    @Override
    public void OnItemClick(Parcelable data) {
        User user = (User) data;
        // With a child, the detail screen is started for a result so that a completed request can
        // also close this screen.
        if (mChild != null) {
            startActivityForResult(AddChildFriendDetailActivity.intentFromAddFriendEmail(this, user, mChild), REQUEST_FRIEND_DETAIL);
        } else {
            startActivity(AddFriendDetailActivity.intentFromAddFriendEmail(this, user));
        }
    }

    @Override
    public void OnItemLongClick(Parcelable data) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a success from the child-friend detail screen finishes here, passing RESULT_OK up
        // to whoever started this screen.
        if (resultCode == RESULT_OK && requestCode == REQUEST_FRIEND_DETAIL) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private Runnable searchUser = new Runnable() {
        @Override
        public void run() {
            // The field is read when the runnable runs, not when it was posted, so the search uses
            // the latest text; an empty field sends nothing and leaves the current results shown.
            if (!TextUtils.isEmpty(etAccount.getText().toString())) {
                // Clearing the list and resetting the flag makes every new search start from its
                // first pass, discarding the results of an earlier one.
                mList.clear();
                isSearchFinish = false;
                ApiUserCallback.getInstance().getUserSearch(EmailAddFriendActivity.this, etAccount.getText().toString().trim(), "", mApiCallback);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Debounce: each edit cancels the pending search and reschedules it. Typing "a", "al"
            // and "ali" less than two seconds apart sends one search for "ali", 2000 ms after the
            // last key.
            mHandler.removeCallbacks(searchUser);
            mHandler.postDelayed(searchUser, 2000);
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                // Cancels the pending debounced run so that pressing search does not query again
                // two seconds later.
                mHandler.removeCallbacks(searchUser);
                mHandler.post(searchUser);
                return true;
            }
            return false;
        }
    };

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int API, Object response) {
            JSONObject object = (JSONObject) response;
            switch (API) {
                // Only responses for API GET_SEARCH_USER are handled; other IDs are ignored.
                case ApiConstant.GET_SEARCH_USER: {
                    // A response without a true success flag ends the chain: no second request is
                    // sent and the adapter keeps its old data.
                    if (object != null && object.has("success") && object.optBoolean("success")) {
                        JSONArray array = object.optJSONArray("users");
                        for (int i = 0; i < array.length(); i++) {
                            User user = new User(array.optJSONObject(i));
                            mList.add(user);
                            // Each user is added and then removed again if its name equals the
                            // signed-in user's or the child's, so neither can be offered as a
                            // friend.
                            if (user.getName().equals(SharedPreferenceUtils.getMyselfUser(EmailAddFriendActivity.this).getName()) || (mChild != null && user.getName().equals(mChild.child.getName()))) {
                                mList.remove(user);
                            }
                        }
                        // The query is searched twice, once in each search field; results are shown after the second pass
                        if (!isSearchFinish) {
                            isSearchFinish = true;
                            // The second pass sends the trimmed query as the second argument with
                            // an empty first, the mirror of the call in searchUser.
                            ApiUserCallback.getInstance().getUserSearch(EmailAddFriendActivity.this, "", etAccount.getText().toString().trim(), mApiCallback);
                        } else {
                            // Reset so that the next response, from a new search, is handled as a
                            // first pass again.
                            isSearchFinish = false;
                            mAdapter.setData(mList);
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void onFailure(int API, Object response, Context context) {

        }
    };
}
