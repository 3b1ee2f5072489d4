/*
 * Shows one other user's profile and the current friendship state with them, and lets the user
 * send or cancel a friend request. onCreate reads that user from the intent extras and then
 * requests the friend list. The callback looks for an entry whose account matches and sets the
 * status from its confirm flag. Each successful response updates mFriend and status and then calls
 * setView, which redraws the name, photo, button and status text. The check button sends the add
 * or cancel request chosen by that status, and the type extra picks the toolbar's right icon and
 * what tapping it does.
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

import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.PhotoPreviewFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.Utils;
import com.garrirex.messenger.View.PhotoImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFriendDetailActivity extends ToolbarActivity {
    public static final String TAG = AddFriendDetailActivity.class.getSimpleName();

    private TextView tvName, tvFriendStatus;
    private PhotoImageView imgPhoto;
    private Button btnCheck, btnBack;

    /**
     * Drives both setView and the check button: UN_FRIEND means no matching friend entry,
     * REQUEST_FRIEND an unconfirmed entry and IS_FRIEND a confirmed one.
     */
    private enum FriendStatus {
        UN_FRIEND, REQUEST_FRIEND, IS_FRIEND
    }

    /**
     * One callback serves all three calls, told apart by requestCode: GET_FRIEND_LIST is the friend
     * list, POST_ADD_FRIEND adds, POST_CANCEL_ADD cancels. A response without the expected
     * "success" key leaves status and view untouched. onFailure does nothing, so a failed call
     * changes nothing on screen.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object output) {
            JSONObject data = (JSONObject) output;
            switch (requestCode) {
                // friend list
                case ApiConstant.GET_FRIEND_LIST:
                    // optBoolean with a false default, together with the has checks, means a
                    // missing or non-boolean success value counts as failure and nothing is
                    // redrawn.
                    if (data != null && data.has("success") && data.optBoolean("success", false)) {
                        if (data.has("friends")) {
                            JSONArray friends = data.optJSONArray("friends");
                            // Every entry is scanned without breaking, so if several entries match
                            // the account the last one wins. With no match, mFriend and status
                            // keep their previous values, which are null and UN_FRIEND after
                            // onCreate.
                            for (int i = 0; i < friends.length(); i++) {
                                Friend nFriend = new Friend(friends.optJSONObject(i));
                                // An empty account is rejected first so it can never match, even
                                // when mUser's account is also empty.
                                if (!TextUtils.isEmpty(nFriend.friend.getUserAccount()) && nFriend.friend.getUserAccount().equals(mUser.getUserAccount())) {
                                    mFriend = nFriend;
                                    if (nFriend.confirm) status = FriendStatus.IS_FRIEND;
                                    else status = FriendStatus.REQUEST_FRIEND;
                                }
                            }
                        }
                        // setView runs even when the response has no friends key, so any
                        // successful response draws the screen.
                        setView(status);
                    }
                    break;

                // add friend
                case ApiConstant.POST_ADD_FRIEND:
                    if (data != null && data.has("success") && data.optBoolean("success", false)) {
                        // The response carries only the new record id, so the local entry is built
                        // from mUser with isInviter true. That makes setView show the cancel
                        // button and gives the cancel call this id to send.
                        mFriend = new Friend();
                        mFriend._id = data.optString("friendDataId", "");
                        mFriend.friend = mUser;
                        mFriend.isInviter = true;
                        status = FriendStatus.REQUEST_FRIEND;
                        setView(status);
                    }
                    break;

                // cancel friend request
                case ApiConstant.POST_CANCEL_ADD:
                    if (data != null && data.has("success") && data.optBoolean("success", false)) {
                        // Clearing mFriend makes setView fall back to mUser for the name and
                        // photo.
                        mFriend = null;
                        status = FriendStatus.UN_FRIEND;
                        setView(status);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Object output, Context context) {

        }
    };

    /**
     * Starts as an empty User so that setView and the click handlers have an object when the
     * intent carries no user extra.
     */
    private User mUser = new User();
    private Friend mFriend;

    private FriendStatus status = FriendStatus.UN_FRIEND;
    /**
     * Set from the type extra. setToolbar and the toolbar's right-button listener both switch on
     * it, and any value other than the two known ones gets no toolbar setup and a right button
     * that does nothing.
     */
    private String type = "add_friend_email";


    /**
     * Builds the launch intent with type add_friend_email and the user stored under User.TAG, the
     * two extras that onCreate reads.
     */
    public static Intent intentFromAddFriendEmail(Context context, User user){
        Bundle bundle = new Bundle();
        bundle.putString("type", "add_friend_email");
        bundle.putParcelable(User.TAG, user);
        return new Intent().setClass(context, AddFriendDetailActivity.class).putExtras(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_detail);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("type"))
                type = getIntent().getExtras().getString("type", "add_friend_email");

            if (getIntent().getExtras().containsKey(User.TAG)) {
                mUser = getIntent().getExtras().getParcelable(User.TAG);
                status = FriendStatus.UN_FRIEND;
            }
        }

        // Must come after the extras are read, because setToolbar picks the icon from type.
        setToolbar();

        tvName = findViewById(R.id.tv_name);
        imgPhoto = findViewById(R.id.img_photo);
        imgPhoto.setOnClickListener(onClickListener);
        tvFriendStatus = findViewById(R.id.tv_friend_status);
        btnCheck = findViewById(R.id.btn_check);
        btnCheck.setOnClickListener(onClickListener);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(onClickListener);

        setImgRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case "add_friend_email":
                        startActivity(new Intent().setClass(AddFriendDetailActivity.this, QRCodeScanActivity.class));
                        break;

                    case "add_friend_qrcode":
                        onBackPressed();
                        break;
                }
            }
        });
        // The first draw happens only when this request succeeds, and until then the views keep
        // their layout defaults.
        ApiUserCallback.getInstance().getFriendList(this, mApiCallback);
    }

    private void setView(FriendStatus status) {
        // A matched or newly created friend entry is preferred for the name and photo; otherwise
        // the user passed in is shown.
        if (mFriend != null) {
            tvName.setText(mFriend.friend.getName());
            ImageManager.setImagePhoto(this, imgPhoto, mFriend.friend.photo);
        } else {
            tvName.setText(mUser.getName());
            ImageManager.setImagePhoto(this, imgPhoto, mUser.photo);
        }
        // The add button's visibility depends on this flag, which is read from mUser, the user
        // passed in the intent extras.
        boolean isMyselfAllowAddFriend = mUser.allowAddDeleteFriends;
        switch (status) {
            case UN_FRIEND:
                btnCheck.setVisibility(isMyselfAllowAddFriend ? View.VISIBLE : View.GONE);
                btnCheck.setText(getResources().getString(R.string.btn_add_friend));
                btnCheck.setBackgroundResource(R.drawable.new_btn_green);
                btnBack.setVisibility(View.GONE);
                tvFriendStatus.setText("");
                tvFriendStatus.setVisibility(View.GONE);
                break;

            case REQUEST_FRIEND:
                if (mFriend.isInviter) {
                    btnBack.setVisibility(View.VISIBLE);
                    btnCheck.setText(getResources().getString(R.string.btn_cancel_request));
                    btnCheck.setBackgroundResource(R.drawable.new_btn_red);
                    btnCheck.setVisibility(View.VISIBLE);
                } else {
                    btnCheck.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) btnBack.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    btnBack.setVisibility(View.VISIBLE);
                }
                tvFriendStatus.setVisibility(View.VISIBLE);
                // The message is parsed as HTML, so markup in the formatted resource strings is
                // rendered rather than shown as text.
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

    /**
     * Picks the request message from the flag list that Utils.getFriendStatusList derives from
     * mFriend.status, reading indices 0 to 5, so the list must hold at least six entries. The
     * inviter branch tests index 5, then 1, then 3. The invitee branch tests the pairs 4/5, 2/3
     * and 0/1 in a fixed order, and the first matching condition wins. For example, an invitee
     * with indices 4 and 5 both false gets received_friend_request, unless the earlier 2/3 test
     * already matched.
     */
    private String getMessage(){
        ArrayList<Boolean> allowFriendList = Utils.getFriendStatusList(mFriend.status);
        String message = "";
        if (mFriend.isInviter){
            // The first and last inviter branches use the same text, and a false index 5 skips the
            // other checks.
            if (!allowFriendList.get(5))
                message = String.format(getResources().getString(R.string.sent_friend_request), mFriend.friend.getName());
            else if (!allowFriendList.get(1)){
                message = String.format(getResources().getString(R.string.sent_friend_request_inviter_parent));
            }else if (!allowFriendList.get(3)){
                message = String.format(getResources().getString(R.string.sent_friend_request_invitee_parent), mFriend.friend.getName());
            }else {
                message = String.format(getResources().getString(R.string.sent_friend_request), mFriend.friend.getName());
            }
        }else {
            if (allowFriendList.get(4) && !allowFriendList.get(5)){
                message = String.format(getResources().getString(R.string.received_friend_request_cancelled), mFriend.friend.getName());
            }else if (allowFriendList.get(2) && !allowFriendList.get(3)){
                message = String.format(getResources().getString(R.string.received_friend_request_invitee_parent_cancelled), mFriend.friend.getName());
            }else if (!allowFriendList.get(4) && !allowFriendList.get(5)){
                message = String.format(getResources().getString(R.string.received_friend_request), mFriend.friend.getName());
            }else if (!allowFriendList.get(2) && !allowFriendList.get(3)){
                message = String.format(getResources().getString(R.string.received_friend_request_invitee_parent), mFriend.friend.getName());
            }else if (!allowFriendList.get(0) && !allowFriendList.get(1)){
                // The friend's name is passed twice to fill this resource's format arguments.
                message = String.format(getResources().getString(R.string.received_friend_request_inviter_parent), mFriend.friend.getName(), mFriend.friend.getName());
            }else {
                message = String.format(getResources().getString(R.string.received_friend_request_default), mFriend.friend.getName());
            }
        }

        return message;
    }

    private void setToolbar() {
        // The right icon matches what the right-button listener in onCreate does for the same
        // type: a scan icon that opens the scan screen for email, and a close icon that goes back
        // for QR code.
        switch (type) {
            case "add_friend_email":
                initToolbar(getResources().getString(R.string.title_add_friend), null, R.drawable.icon_new_scan_qrcode);
                break;

            case "add_friend_qrcode":
                initToolbar(getResources().getString(R.string.title_add_friend), null, R.drawable.icon_close_white);
                break;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_check:
                    switch (status) {
                        case UN_FRIEND:
                            // Sends mUser's account, and a successful response in mApiCallback
                            // moves the screen to REQUEST_FRIEND.
                            ApiUserCallback.getInstance().postAddFriend(AddFriendDetailActivity.this, mUser.getUserAccount(), mApiCallback);
                            break;

                        case REQUEST_FRIEND:
                            // Cancels by the friend entry's id, which comes either from the friend
                            // list or from the add response.
                            ApiUserCallback.getInstance().postCancelAddFriend(AddFriendDetailActivity.this, mFriend._id, mApiCallback);
                            break;

                        case IS_FRIEND:
                            // The button is hidden in this state, so there is nothing to do.
                            break;
                    }
                    break;

                case R.id.btn_back:
                    Intent intent = new Intent(AddFriendDetailActivity.this, FennecHomeActivity.class);
                    intent.putExtra("home_tab", "bottom_friend");
                    // CLEAR_TOP brings an existing home activity forward and finishes the
                    // activities above it, including this one, and the home_tab extra is passed as
                    // bottom_friend.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;

                case R.id.img_photo:
                    // Previews the friend entry's photo first and falls back to mUser's photo, and
                    // with neither photo set the tap does nothing.
                    if (mFriend!=null && !TextUtils.isEmpty(mFriend.friend.photo)){
                        PhotoPreviewFragment previewFragment = PhotoPreviewFragment.newInstance(mFriend.friend.photo);
                        if (!previewFragment.isAdded())
                            previewFragment.show(getSupportFragmentManager(), "");
                    }else if (mUser!=null && !TextUtils.isEmpty(mUser.photo)){
                        PhotoPreviewFragment previewFragment = PhotoPreviewFragment.newInstance(mUser.photo);
                        if (!previewFragment.isAdded())
                            previewFragment.show(getSupportFragmentManager(), "");
                    }
                    break;
            }
        }
    };
}
