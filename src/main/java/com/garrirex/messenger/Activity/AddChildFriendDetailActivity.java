/*
 * Shows another user as a possible friend of a child and lets the viewer send or cancel a friend
 * request. On start it loads the child's friend list, finds the entry whose account matches the
 * shown user and derives one of three states: not a friend, pending request or confirmed friend.
 * setView renders that state, and the check button either adds a friend or deletes the pending
 * request, each reply updating status and mFriend before rendering again. The intent "type" extra
 * only changes the toolbar's right-hand control.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.ApiCallbackHandler;
import com.garrirex.messenger.Utils.Utils;
import com.garrirex.messenger.View.PhotoImageView;

import java.util.ArrayList;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.DoneFilter;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;

public class AddChildFriendDetailActivity extends ToolbarActivity
{
    public static final String TAG = AddChildFriendDetailActivity.class.getSimpleName();

    /**
     * Drives both the button action in onClickListener and the layout chosen in setView.
     */
    private enum FriendStatus
    {
        UN_FRIEND, REQUEST_FRIEND, IS_FRIEND
    }

    private TextView tvName;
    private PhotoImageView imgPhoto;
    private TextView tvFriendStatus;
    private Button btnCheck;
    private Button btnBack;

    private User mUser = new User();
    private FriendStatus status = FriendStatus.UN_FRIEND;
    private Child mChild;
    private Friend mFriend;
    /**
     * Matches the value written by intentFromAddFriendEmail and used when the intent carries no
     * type.
     */
    private String type = "add_friend_email";

    /**
     * Builds the launch intent for the email path; the "type" value picks the toolbar in
     * setToolbar.
     */
    public static Intent intentFromAddFriendEmail(Context context, User user, Child child)
    {
        Bundle bundle = new Bundle();
        bundle.putString("type", "add_friend_email");
        bundle.putParcelable(User.TAG, user);
        bundle.putParcelable(Child.TAG, child);

        return new Intent().setClass(context, AddChildFriendDetailActivity.class).putExtras(bundle);
    }

    /**
     * Same as the email factory except for the "type" value, which gives the toolbar a close icon
     * instead of a scan label.
     */
    public static Intent intentFromQRcode(Context context, User user, Child child)
    {
        Bundle bundle = new Bundle();
        bundle.putString("type", "add_friend_qrcode");
        bundle.putParcelable(User.TAG, user);
        bundle.putParcelable(Child.TAG, child);

        return new Intent().setClass(context, AddChildFriendDetailActivity.class).putExtras(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_friend_detail);

        if (getIntent().getExtras() != null)
        {
            if (getIntent().getExtras().containsKey("type"))
                type = getIntent().getExtras().getString("type", "add_friend_email");

            if (getIntent().getExtras().containsKey(User.TAG))
            {
                mUser = getIntent().getExtras().getParcelable(User.TAG);

                // A freshly passed user is assumed unrelated until updateFriendData shows
                // otherwise.
                status = FriendStatus.UN_FRIEND;
            }

            if (getIntent().getExtras().containsKey(Child.TAG))
                mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }

        // Must run after the extras are read, because the toolbar choice depends on type.
        setToolbar();

        tvName = findViewById(R.id.tv_name);
        imgPhoto = findViewById(R.id.img_photo);
        tvFriendStatus = findViewById(R.id.tv_friend_status);

        btnCheck = findViewById(R.id.btn_check);
        btnCheck.setOnClickListener(onClickListener);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(onClickListener);

        // The right-hand text opens the QR scanner with the same child.
        setTvRightOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putParcelable(Child.TAG, mChild);
                startActivity(new Intent().setClass(AddChildFriendDetailActivity.this, QRCodeScanActivity.class).putExtras(bundle));
            }
        });

        // The right-hand image acts as back.
        setImgRightOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Requires mChild from the intent, since the lookup uses mChild.child._id.
        updateFriendData();
    }

    /**
     * Shows the loading dialog, resolves the friend entry for mUser and sets status; the always
     * callback hides the dialog after success or failure.
     */
    private void updateFriendData()
    {
        // loads the friendship status between the child and this user
        LoadingProgressDialog.getInstance().show(this);
        getFriendData(mChild.child._id)
            .then(new DoneCallback<Friend>() {
                @Override
                public void onDone(Friend friend) {

                    // No match means not yet friends; a new Friend wrapping mUser is built so
                    // setView has a name and photo to show and postAddChildFriend has an object to
                    // fill.
                    if (friend == null) {

                        status = FriendStatus.UN_FRIEND;
                        mFriend = new Friend();
                        mFriend.friend = mUser;
                        setView(status);

                    } else {

                        mFriend = friend;

                        // A matched entry is a confirmed friend only when confirm is true;
                        // otherwise the request is still pending.
                        if (mFriend.confirm) {

                            status = FriendStatus.IS_FRIEND;

                        } else {

                            status = FriendStatus.REQUEST_FRIEND;

                        }

                        setView(status);
                    }
                }
            })
            .fail(new FailCallback<Exception>() {
                @Override
                public void onFail(Exception e) {

                    ApiCallbackHandler.handleOnFailure(AddChildFriendDetailActivity.this, e);
                }
            })
            .always(new AlwaysCallback<Friend, Exception>() {
                @Override
                public void onAlways(Promise.State state, Friend resolved, Exception rejected) {

                    LoadingProgressDialog.getInstance().hide();
                }
            });
    }

    /**
     * Fetches the child's whole friend list and returns the first entry whose account equals
     * mUser's account, skipping entries with an empty account; resolves to null when nothing
     * matches.
     */
    private Promise<Friend, Exception, Double> getFriendData(String child_id)
    {
        return NetworkService
                .getChildFriendList(this, child_id)
                .filter(new DoneFilter<ArrayList<Friend>, Friend>() {
                    @Override
                    public Friend filterDone(ArrayList<Friend> result) {

                        for (Friend friend : result)
                        {
                            if (!TextUtils.isEmpty(friend.friend.getUserAccount()) &&
                                    friend.friend.getUserAccount().equals(mUser.getUserAccount())) {

                                return friend;

                            }
                        }
                        return null;
                    }
                });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_check:

                    // IS_FRIEND has no action here; setView hides the button in that state.
                    switch (status)
                    {
                        case UN_FRIEND:
                            // The add request takes a list of accounts; this screen always sends
                            // exactly one.
                            ArrayList<String> account_list = new ArrayList<>();
                            account_list.add(mUser.getUserAccount());
                            postAddChildFriend(account_list);
                            break;
                        case REQUEST_FRIEND:
                            deleteChildFriend();
                            break;
                    }

                    break;
                case R.id.btn_back:
                // Either id reports RESULT_OK to the caller and closes the screen.
                case R.id.btn_finish:

                    setResult(RESULT_OK);
                    finish();

                    break;
            }
        }
    };

    /**
     * Sends the add request without a loading dialog; on success the state becomes a pending
     * request made by this side.
     */
    private void postAddChildFriend(ArrayList<String> account_list)
    {
        NetworkService
                .postAddChildFriend(this, mChild.child._id, account_list)
                .then(new DoneCallback<String>() {
                    @Override
                    public void onDone(String friend_id) {

                        status = FriendStatus.REQUEST_FRIEND;
                        // Keeps the server's id so a later deleteChildFriend can cancel this
                        // request.
                        mFriend._id = friend_id;
                        // Marking this side as inviter makes setView show the cancel button and
                        // makes getMessage use the inviter texts.
                        mFriend.isInviter = true;
                        setView(status);
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception e) {

                        ApiCallbackHandler.handleOnFailure(AddChildFriendDetailActivity.this, e);
                    }
                })
                .always(new AlwaysCallback<String, Exception>() {
                    @Override
                    public void onAlways(Promise.State state, String resolved, Exception rejected) {

                    }
                });
    }

    /**
     * Deletes the pending entry by mFriend._id; on success the state returns to not-friend while
     * mFriend keeps its user, so the same name and photo stay on screen.
     */
    private void deleteChildFriend()
    {
        NetworkService
                .deleteChildFriend(this, mFriend._id)
                .then(new DoneCallback<String>() {
                    @Override
                    public void onDone(String friend_id) {

                        status = FriendStatus.UN_FRIEND;
                        setView(status);
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception e) {

                        ApiCallbackHandler.handleOnFailure(AddChildFriendDetailActivity.this, e);
                    }
                })
                .always(new AlwaysCallback<String, Exception>() {
                    @Override
                    public void onAlways(Promise.State state, String resolved, Exception rejected) {

                    }
                });
    }

    /**
     * Redraws name and photo each time, then sets buttons and status text for the given state; the
     * add button shows only if mUser.allowAddDeleteFriends is true.
     */
    private void setView(FriendStatus status)
    {
        tvName.setText(mFriend.friend.getName());
        ImageManager.setImagePhoto(this, imgPhoto, mFriend.friend.photo);

        boolean currentVisibility = mUser.allowAddDeleteFriends;

        switch (status)
        {
            case UN_FRIEND:

                btnCheck.setText(getResources().getString(R.string.btn_add_friend));
                btnCheck.setBackgroundResource(R.drawable.new_btn_green);
                btnCheck.setVisibility(currentVisibility ? View.VISIBLE : View.GONE);
                btnBack.setVisibility(View.GONE);

                tvFriendStatus.setText("");
                tvFriendStatus.setVisibility(View.GONE);
                break;

            case REQUEST_FRIEND:

                // The inviter can cancel the request; the other side cannot, and instead only gets
                // the back button.
                if (mFriend.isInviter)
                {
                    btnBack.setVisibility(View.VISIBLE);
                    btnCheck.setText(getResources().getString(R.string.btn_cancel_request));
                    btnCheck.setBackgroundResource(R.drawable.new_btn_red);
                    btnCheck.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnCheck.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams)btnBack.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    btnBack.setVisibility(View.VISIBLE);
                }

                tvFriendStatus.setVisibility(View.VISIBLE);
                // The message text is parsed as HTML, so formatting inside the string resources is
                // rendered.
                tvFriendStatus.setText(Html.fromHtml(getMessage()));

                break;
            case IS_FRIEND:

                btnCheck.setVisibility(View.GONE);
                btnBack.setVisibility(View.GONE);

                tvFriendStatus.setVisibility(View.VISIBLE);
                tvFriendStatus.setText(getResources().getString(R.string.info_is_friend));

                break;
        }
    }

    // picks the pending request message from the friendship status flags
    private String getMessage() {
        // Expects a list of at least six flags; each branch below tests them in fixed pairs.
        ArrayList<Boolean> flags = Utils.getFriendStatusList(mFriend.status);
        String FriendName = mFriend.friend.getName();
        String ChildName = mChild.child.getName();

        // For the inviter, flags 5, 1 and 3 are checked in that order, and the first false one
        // picks the text; if all are true it falls back to the first text. For example, flag 5
        // true and flag 1 false gives the inviter_parent2 text.
        if (mFriend.isInviter){

            if (!flags.get(5)){

                return String.format(getResources().getString(R.string.sent_friend_request), FriendName);

            }else if (!flags.get(1)){

                return String.format(getResources().getString(R.string.sent_friend_request_inviter_parent2));

            }else if (!flags.get(3)){

                return String.format(getResources().getString(R.string.sent_friend_request_invitee_parent), FriendName);

            }else{

                // default case
                return String.format(getResources().getString(R.string.sent_friend_request), FriendName);
            }

        }else{

            // For the invitee, the pairs (5,4), (3,2) and (1,0) are checked in order; within a
            // pair, the higher flag false picks a plain or cancelled text depending on the lower
            // flag. For example, flag 5 false and flag 4 true gives
            // received_friend_request_cancelled2.
            if (!flags.get(5) && !flags.get(4)) {

                return String.format(getResources().getString(R.string.received_friend_request2), FriendName, ChildName, ChildName);

            }else if (flags.get(5) == false && flags.get(4)) {

                return String.format(getResources().getString(R.string.received_friend_request_cancelled2), FriendName, ChildName, ChildName);

            }else if (!flags.get(3) && !flags.get(2)){

                return String.format(getResources().getString(R.string.received_friend_request_invitee_parent2), FriendName, ChildName);

            }else if (flags.get(3) == false && flags.get(2)){

                return String.format(getResources().getString(R.string.received_friend_request_invitee_parent_cancelled2), FriendName, ChildName, ChildName);

            }else if (!flags.get(1) && !flags.get(0)) {

                return String.format(getResources().getString(R.string.received_friend_request_inviter_parent2), FriendName, ChildName, FriendName);

            }else{

                // default case
                return String.format(getResources().getString(R.string.received_friend_request_default2), FriendName, ChildName);
            }
        }
    }

    /**
     * Only the two known type values set a toolbar; any other value calls no initToolbar at all.
     */
    private void setToolbar()
    {
        switch (type)
        {
            case "add_friend_email":

                initToolbar(getResources().getString(R.string.title_add_friend), null, getResources().getString(R.string.scan_qrcode));

                break;
            case "add_friend_qrcode":

                initToolbar(getResources().getString(R.string.title_add_friend), null, R.drawable.icon_close_white);

                break;
        }
    }
}
