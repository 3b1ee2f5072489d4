/*
 * Shows the signed-in user's confirmed friends and children in one list, drawing first from cached
 * preferences and then refreshing from the server on resume when the cache is older than its
 * window. Every server reply arrives in one callback that switches on the API id. Friend and child
 * fetches set paired in-progress and done flags, so the adapter is refreshed only after every list
 * requested in that resume has arrived. A long press opens a delete dialog; confirming it loads a
 * profile whose master relations either raise a rejection dialog or send the delete request, after
 * which the friend list is reloaded. When the host is the home activity, the fragment also follows
 * notification badge updates and, for child accounts, watch settings that show or hide the add and
 * invite controls.
 */
package com.garrirex.messenger.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Activity.AddFriendActivity;
import com.garrirex.messenger.Activity.FennecHomeActivity;
import com.garrirex.messenger.Activity.ImportContactActivity;
import com.garrirex.messenger.Activity.NotificationActivity;
import com.garrirex.messenger.Activity.UserPreviewActivity;
import com.garrirex.messenger.Adapter.UserFriendListAdapter;
import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Manager.ValueUpdateBroadcaster;
import com.garrirex.messenger.Manager.WatchSettingComponent;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.Master;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.ToolbarViewComponent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListFragment extends Fragment {
    public final static String TAG = FriendListFragment.class.getSimpleName();
    /**
     * Freshness window for the cached friend list. onResume refetches only when more than 20000 ms
     * have passed since the stored friend-list timestamp.
     */
    private final static long TWENTY_SECS = 20000;
    /**
     * Freshness window for the cached child list, 300000 ms. It is checked only when the logged-in
     * user is not a child.
     */
    private final static long FIVE_MINS = 300000;

    private Activity mActivity;
    private RelativeLayout rlNoFriend;
    private NestedScrollView scrollHasFriend;
    private Button btnAddFriend, btnInviteFromApp, btnImportFromPhone;
    private SearchView searchView;
    private RecyclerView recyclerView;
    /**
     * Confirmed friends sorted by name. It is filled by the server reply and by the cache load,
     * and the search box hands it back to the adapter when the query is cleared.
     */
    private ArrayList<Friend> mList = new ArrayList<>();
    private UserFriendListAdapter mAdapter;
    /**
     * The user picked by a long press. It stays null until the first long press and is read later,
     * when the profile reply decides whether to send the delete request.
     */
    private User selectUser = null;
    private ToolbarViewComponent toolbarViewComponent = new ToolbarViewComponent();
    private WatchSettingComponent watchSettingComponent = new WatchSettingComponent();

    private FirebaseAuth mAuth ;
    /**
     * onResume resets all four flags. A "getting" flag means that request was sent during this
     * resume, and a "done" flag means its reply has been handled; the adapter is refreshed only
     * once every requested list is done.
     */
    private boolean isGettingFriends = false;
    private boolean isGettingFriendsDone = false;
    private boolean isGettingChildren = false;
    private boolean isGettingChildrenDone = false;
    /**
     * One callback serves every request. Replies without a true "success" field are ignored, and
     * onFailure does nothing.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int apiID, Object response) {
            JSONObject jsonObject = (JSONObject) response;
            if (jsonObject != null && jsonObject.has("success") && jsonObject.optBoolean("success")) {
                switch (apiID) {
                    case ApiConstant.GET_FRIEND_LIST:
                        // The list is rebuilt from scratch on every reply, and entries whose
                        // confirm flag is false are dropped.
                        mList.clear();
                        JSONArray jsonArray = jsonObject.optJSONArray("friends");
                        for(int i = 0; i < jsonArray.length(); i++) {
                            Friend friend = new Friend(jsonArray.optJSONObject(i));
                            if(friend.confirm)
                                mList.add(friend);
                        }
                        // Case-insensitive name order, so "bob" sorts before "Carl".
                        Collections.sort(mList, new Comparator<Friend>() {
                            @Override
                            public int compare(Friend friend, Friend t1) {
                                return friend.friend.getName().compareToIgnoreCase(t1.friend.getName());
                            }
                        });
                        // The empty-state panel and the list scroll are always toggled opposite
                        // each other; with zero friends, only the no-friend panel shows.
                        rlNoFriend.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
                        scrollHasFriend.setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);
                        isGettingFriendsDone = true;
                        // This is effectively "no child request pending, or it already finished".
                        // For example, if both were requested and friends arrive first, nothing is
                        // pushed here; the child reply later sees isGettingFriendsDone and pushes
                        // both lists.
                        if(!isGettingChildren || (isGettingChildren && isGettingChildrenDone)) {
                            mAdapter.setFriendList(mList);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case ApiConstant.GET_USER_PROFILE:
                        // This is the profile fetched by the delete dialog: the user's own profile
                        // for a child account, otherwise the selected user's profile.
                        User user = new User(jsonObject.optJSONObject("user"));
                        if(SharedPreferenceUtils.getUserIsChild(mActivity)) {
                            // For a child, a master entry whose major id matches the chosen user
                            // with relation 10, 20 or 5 blocks the delete.
                            for(Master master : user.masters) {
                                // A child is not able to delete its manager
                                if(selectUser._id.equals(master.major) &&
                                        (master.relation == 10
                                        || master.relation == 20
                                        || master.relation == 5)) {
                                    BasicDialogData basicDialogData = new BasicDialogData(
                                            mActivity.getResources().getString(R.string.dialog_delete_manager_reject_content),
                                            mActivity.getResources().getString(R.string.dialog_ok),
                                            ""
                                    );
                                    if (getActivity() != null && getActivity() instanceof FennecHomeActivity) {
                                        FennecHomeActivity home = (FennecHomeActivity) getActivity();
                                        // The dialog uses customDialogFragmentListener, whose
                                        // handlers are empty, so it only informs the user.
                                        home.openDialog(
                                                basicDialogData,
                                                "delete_friend_reject",
                                                3,
                                                getResources().getDrawable(R.drawable.new_icon_info_green),
                                                customDialogFragmentListener);
                                    }
                                    // Returning here skips the delete request at the end of this
                                    // case.
                                    return;
                                }
                            }
                        } else {
                            // For a non-child, the delete is refused if any of the selected user's
                            // masters has a major id equal to the logged-in user's id.
                            if(user.masters.size() > 0) {
                                for(Master master : user.masters) {
                                    // A manager is not able to delete its child
                                    if(SharedPreferenceUtils.getUserID(mActivity).equals(master.major)) {
                                        BasicDialogData basicDialogData = new BasicDialogData(
                                                mActivity.getResources().getString(R.string.dialog_delete_child_reject_content),
                                                mActivity.getResources().getString(R.string.dialog_ok),
                                                ""
                                        );
                                        if (getActivity() != null && getActivity() instanceof FennecHomeActivity) {
                                            FennecHomeActivity home = (FennecHomeActivity) getActivity();
                                            home.openDialog(
                                                    basicDialogData,
                                                    "delete_friend_reject",
                                                    3,
                                                    getResources().getDrawable(R.drawable.new_icon_info_green),
                                                    customDialogFragmentListener);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                        // The delete is sent with the id of the entry the adapter returns for
                        // selectUser, not the user id itself. If the adapter finds no entry,
                        // nothing is sent.
                        if (mAdapter.getSelectFriend(selectUser) != null) {
                            ApiUserCallback.getInstance().postDeleteUserFriend(mActivity, mAdapter.getSelectFriend(selectUser)._id, mApiCallback);
                        }
                        break;
                    case ApiConstant.POST_DELETE_USER_FRIEND:
                        // After a delete, the friend list is fetched again, and the
                        // GET_FRIEND_LIST case rebuilds mList and the visibility toggles.
                        ApiUserCallback.getInstance().getFriendList(mActivity, mApiCallback);
                        break;
                    case ApiConstant.GET_CHILD_LIST:
                        // Children are built into a fresh list and sorted by name the same way as
                        // friends.
                        JSONArray jsonChildArray = jsonObject.optJSONArray("children");
                        ArrayList<Child> children = new ArrayList<>();
                        for(int i = 0; i < jsonChildArray.length(); i++) {
                            children.add(new Child(jsonChildArray.optJSONObject(i)));
                        }
                        Collections.sort(children, new Comparator<Child>() {
                            @Override
                            public int compare(Child one, Child other) {
                                return one.child.getName().compareToIgnoreCase(other.child.getName());
                            }
                        });
                        mAdapter.setChildList(children);
                        // If no friend request is pending, notify now. If friends already arrived,
                        // re-set mList and notify. Otherwise the friend reply performs the
                        // refresh.
                        isGettingChildrenDone = true;
                        if(!isGettingFriends) {
                            mAdapter.notifyDataSetChanged();
                        } else if(isGettingFriends && isGettingFriendsDone) {
                            mAdapter.setFriendList(mList);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case ApiConstant.POST_GET_CHAT_ROOM_TOKEN:
                        final String token = jsonObject.optString("token");
                        // The server token is exchanged for a Firebase session and stored only if
                        // sign-in succeeds. Passing the activity scopes the listener to that
                        // activity's lifecycle.
                        mAuth.signInWithCustomToken(token).addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    SharedPreferenceUtils.setFirebaseUserToken(mActivity, token);
                                    Log.d(TAG, "signInWithCustomToken:success");
                                } else {
                                    Log.w(TAG, "signInWithCustomToken:failure", task.getException());
                                }
                            }
                        });
                        break;
                }
            }
        }

        @Override
        public void onFailure(int apiID, Object object, Context context) {
        }
    };

    /**
     * Registered in onActivityCreated and removed in onDetach. The isAdded guard drops updates
     * that arrive while the fragment is not attached.
     */
    private final ValueUpdateBroadcaster.ValueUpdateCallback<Integer> badgeNumberValueUpdateCallback =
            new ValueUpdateBroadcaster.ValueUpdateCallback<Integer>() {
                @Override
                public void onValueUpdate(Integer newValue) {
                    if (!isAdded()) {
                        return;
                    }
                    if (newValue > 0) {
                        // Any positive count shows the same "N" marker instead of the number.
                        toolbarViewComponent.setImgRightBadgeText("N");
                    } else {
                        toolbarViewComponent.clearRightBadgeText();
                    }
                }
            };

    /**
     * Shared by the three buttons in the layout. The intent built up front is used only by the
     * invite branches.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.btn_add_friend:
                    startActivity(new Intent().setClass(mActivity, AddFriendActivity.class));
                    break;
                case R.id.btn_invite_from_app:
                    User myselfUser = SharedPreferenceUtils.getMyselfUser(mActivity);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The subject is filled with the user's name and the body with the user's
                    // account, through the string resources' format placeholders.
                    intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.invite_message_mail_subject), myselfUser.getName()));
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.invite_message_sms), myselfUser.getUserAccount()));
                    startActivity(Intent.createChooser(intent, ""));
                    break;
                case R.id.btn_invite_from_phone:
                    intent.setClass(mActivity, ImportContactActivity.class);
                    startActivity(intent);
                    break;
            }

        }
    };

    /**
     * Both handlers return false, so the SearchView still runs its default handling.
     */
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // An empty query restores the full sorted list; any other text is handed to the
            // adapter's filter.
            if (TextUtils.isEmpty(s)) {
                mAdapter.setFriendList(mList);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setFilter(s);
            }
            return false;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is cached here and used as the Context throughout, including in
        // asynchronous callbacks.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_list, container, false);
        // The left icon adds a friend and the right icon opens notifications; their listeners are
        // set in initView.
        toolbarViewComponent.initToolbar(mActivity, view, getResources().getString(R.string.title_friend), R.drawable.new_icon_add, R.drawable.new_icon_notification);
        User myselfUser = SharedPreferenceUtils.getMyselfUser(mActivity);
        // Subscribes to a messaging topic named by the user's _id, so pushes sent to that topic
        // reach this device. This runs each time the view is created.
        FirebaseMessaging.getInstance().subscribeToTopic(myselfUser._id);
        initView(view);
        // mAuth is assigned before the token request because the token reply signs in through it.
        mAuth = FirebaseAuth.getInstance();
        ApiUserCallback.getInstance().getFirebaseToken(mActivity, mApiCallback);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The registrations happen only when the host is the home activity. onDetach repeats the
        // same checks to undo them.
        if (getActivity() != null && getActivity() instanceof FennecHomeActivity) {
            FennecHomeActivity fennecHomeActivity = (FennecHomeActivity) getActivity();
            fennecHomeActivity.notificationBadgeManager.addUpdateCallback(badgeNumberValueUpdateCallback);
            // The callback is added before the refresh is requested, so the refreshed count can
            // reach it.
            fennecHomeActivity.notificationBadgeManager.updateBadgeNumber(mActivity);
            if(SharedPreferenceUtils.getUserIsChild(mActivity)) {
                // A child account watches the settings for its own user, wrapped in a Child.
                Child child = new Child();
                child.child = SharedPreferenceUtils.getMyselfUser(mActivity);
                watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
                watchSettingComponent.addFirebaseWatchSettingListener(child);
            }
        }
    }

    @Override
    public void onDetach() {
        // The registrations are undone before super.onDetach, while getActivity still returns the
        // host.
        if (getActivity() != null && getActivity() instanceof FennecHomeActivity) {
            FennecHomeActivity fennecHomeActivity = (FennecHomeActivity) getActivity();
            fennecHomeActivity.notificationBadgeManager.removeUpdateCallback(badgeNumberValueUpdateCallback);
            if(SharedPreferenceUtils.getUserIsChild(mActivity)) {
                watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
                watchSettingComponent.removeFirebaseWatchSettingListener();
            }
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set children from cache
        ArrayList<Child> cachedChildren = SharedPreferenceUtils.getChildList(mActivity);
        // Cached data is shown at once, before any server reply, and sorted by name the same way
        // as the server data.
        if(cachedChildren != null) {
            Collections.sort(cachedChildren, new Comparator<Child>() {
                @Override
                public int compare(Child one, Child other) {
                    return one.child.getName().compareToIgnoreCase(other.child.getName());
                }
            });
            mAdapter.setChildList(cachedChildren);
        }

        // Set friends from cache
        ArrayList<Friend> cachedFriends = SharedPreferenceUtils.getFriendList(mActivity);
        // The cached friends get the same confirm filter, sort and visibility toggles as the
        // server reply.
        if(cachedFriends != null) {
            mList.clear();
            for(Friend friend : cachedFriends) {
                if(friend.confirm)
                    mList.add(friend);
            }
            Collections.sort(mList, new Comparator<Friend>() {
                @Override
                public int compare(Friend one, Friend other) {
                    return one.friend.getName().compareToIgnoreCase(other.friend.getName());
                }
            });
            rlNoFriend.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
            scrollHasFriend.setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);
            mAdapter.setFriendList(mList);
            mAdapter.notifyDataSetChanged();
        }

        // Resetting the flags on each resume means only requests sent in this resume gate the
        // adapter refresh.
        isGettingChildren = false;
        isGettingChildrenDone = false;
        isGettingFriends = false;
        isGettingFriendsDone = false;

        // Cache children if:
        // It's more than five minutes since last cache
        // AND the logged in user is not a child
        if(!SharedPreferenceUtils.getUserIsChild(mActivity) &&
                System.currentTimeMillis() - SharedPreferenceUtils.getChildListTimestamp(mActivity) > FIVE_MINS) {
            // The flag is set before the request so the reply's gating logic sees it.
            isGettingChildren = true;
            ApiChildCallback.getInstance().getChildList(mActivity, mApiCallback);
        }

        // Cache friends if:
        // It's more than twenty seconds since last cache
        if(System.currentTimeMillis() - SharedPreferenceUtils.getFriendListTimestamp(mActivity) > TWENTY_SECS) {
            isGettingFriends = true;
            ApiUserCallback.getInstance().getFriendList(mActivity, mApiCallback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferenceUtils.saveTimeToPreferences(mActivity, System.currentTimeMillis());
    }

    /**
     * Called from onCreateView, so rlNoFriend, scrollHasFriend and mAdapter exist before onResume
     * and the API replies use them.
     */
    private void initView(View view) {
        rlNoFriend = view.findViewById(R.id.ll_no_friend);
        scrollHasFriend = view.findViewById(R.id.scroll_have_friend);
        btnAddFriend = view.findViewById(R.id.btn_add_friend);
        btnInviteFromApp = view.findViewById(R.id.btn_invite_from_app);
        btnImportFromPhone = view.findViewById(R.id.btn_invite_from_phone);
        searchView = view.findViewById(R.id.search_view);
        initSearchBar();

        recyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new UserFriendListAdapter(mActivity);
        recyclerView.setAdapter(mAdapter);
        // A tap opens the user preview; a long press starts the delete flow.
        mAdapter.setOnAdapterItemClickListener(onAdapterItemClickListener);

        btnAddFriend.setOnClickListener(onClickListener);
        btnInviteFromApp.setOnClickListener(onClickListener);
        btnImportFromPhone.setOnClickListener(onClickListener);

        toolbarViewComponent.setImgLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, AddFriendActivity.class));
            }
        });

        // The right icon clears the badge count before opening the notification screen.
        toolbarViewComponent.setImgRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && getActivity() instanceof FennecHomeActivity) {
                    FennecHomeActivity fennecHomeActivity = (FennecHomeActivity) getActivity();
                    fennecHomeActivity.notificationBadgeManager.clearBadgeNumber(fennecHomeActivity);
                }
                startActivity(new Intent(mActivity, NotificationActivity.class));
            }
        });
    }

    /**
     * Registered only for child accounts. Of its handlers, only getAllowAddDeleteFriends acts; all
     * the others are empty.
     */
    private WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getIncomingCallRestriction(boolean value) {

        }

        @Override
        public void getOutgoingCallRestriction(boolean value) {

        }

        @Override
        public void getDataRoaming(boolean value) {

        }

        @Override
        public void getSmsRestrictions(boolean value) {

        }

        @Override
        public void getAllowAddDeleteFriends(boolean value) {
            // The value toggles the two invite buttons and the toolbar add icon. The empty-state
            // add-friend button is left visible either way.
            btnInviteFromApp.setVisibility(value ? View.VISIBLE : View.GONE);
            btnImportFromPhone.setVisibility(value ? View.VISIBLE : View.GONE);
            toolbarViewComponent.setLeftIconVisibility(value);
        }

        @Override
        public void getNewFriendApproval(boolean value) {

        }

        @Override
        public void getVoiceRoaming(boolean value) {

        }

        @Override
        public void getForwardAllSMS(boolean value) {

        }

        @Override
        public void getVideoCall(boolean value) {

        }

        @Override
        public void getUse3G(boolean value) {

        }

        @Override
        public void getSleepMode(boolean value) {

        }

        @Override
        public void getBanTime(ArrayList<BanTime> timeList) {

        }

        @Override
        public void getSchoolTurnOff3G(boolean value) {

        }

        @Override
        public void getOtherTurnOff3G(boolean value) {

        }

        @Override
        public void getAllowToModifyPhoneBook(boolean value) {

        }

        @Override
        public void getLocation(double longitude, double latitude) {

        }

        @Override
        public void getDisturb(boolean value) {

        }

        @Override
        public void getUpdateLocation(boolean value) {

        }

        @Override
        public void getWatchPower(long value) {

        }

        @Override
        public void getWatchStorage(long totalStorage, long availableStorage, long totalRam, long availableRam) {

        }

        @Override
        public void getPowerSaveMain(long value) {

        }

        @Override
        public void getPowerSaveGame(long value) {

        }

        @Override
        public void getBanSchoolActive(boolean value) {

        }

        @Override
        public void getBanOtherActive(boolean value) {

        }

        @Override
        public void getBanHolidayActive(boolean value) {

        }

        @Override
        public void getWatchDeviceIds(ArrayList<String> deviceIdList) {

        }

        @Override
        public void getWatchDeviceProductNames(ArrayList<String> productNameList) {

        }
    };

    private final OnAdapterItemClickListener onAdapterItemClickListener = new OnAdapterItemClickListener() {
        @Override
        public void OnItemClick(Parcelable parcelable) {
            Bundle userBundle = new Bundle();
            // The tapped item is passed to the preview screen under User.TAG.
            userBundle.putParcelable(User.TAG, parcelable);
            startActivity(
                    new Intent().setClass(mActivity, UserPreviewActivity.class)
                            .putExtras(userBundle));
        }

        @Override
        public void OnItemLongClick(Parcelable parcelable) {
            // Don't allow deleting when the watch settings forbid it
            if(!watchSettingComponent.allowAddDeleteFriends)
                return;

            // The item is cast to User and kept so the profile reply can check it and look up its
            // adapter entry.
            selectUser = (User) parcelable;
            BasicDialogData basicDialogData = new BasicDialogData(
                    getResources().getString(R.string.dialog_delete_friend_title),
                    String.format(getResources().getString(R.string.dialog_delete_friend_content), selectUser.getName()),
                    getResources().getString(R.string.dialog_yes),
                    getResources().getString(R.string.dialog_cancel)
            );
            if (getActivity() != null && getActivity() instanceof FennecHomeActivity) {
                FennecHomeActivity home = (FennecHomeActivity) getActivity();
                // A positive answer goes to deleteFriendDialogFragmentListener, which starts the
                // profile check.
                home.openDialog(
                        basicDialogData,
                        "delete_friend",
                        0,
                        getResources().getDrawable(R.drawable.new_icon_info_red),
                        deleteFriendDialogFragmentListener);
            }
        }
    };

    private final CustomDialogFragmentListener deleteFriendDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            // Load the profile to check the master relations before deleting the friend
            if(SharedPreferenceUtils.getUserIsChild(mActivity)) {
                // A child's own profile lists its managers as masters. For others, the selected
                // user's masters show whether the logged-in user manages them.
                ApiUserCallback.getInstance().getUserProfile(mActivity, SharedPreferenceUtils.getUserID(mActivity), mApiCallback);
            } else {
                ApiUserCallback.getInstance().getUserProfile(mActivity, selectUser._id, mApiCallback);
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
        }
    };

    /**
     * Used by the information-only rejection dialogs, so both handlers are empty.
     */
    private CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {

        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {

        }
    };


    private void initSearchBar() {
        searchView.setOnQueryTextListener(onQueryTextListener);
        searchView.setIconifiedByDefault(false);//expanded search view by default
        searchView.setQueryHint(getResources().getString(R.string.search));
        // These search_src_text and search_button ids are the appcompat SearchView's internal
        // views, used here to recolour the text, hint and icon.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.BLACK);
        searchEditText.setHintTextColor(Color.GRAY);
        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        searchIcon.setColorFilter(getResources().getColor(R.color.gray_search), PorterDuff.Mode.SRC_ATOP);
    }
}
