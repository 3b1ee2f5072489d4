/*
 * Runs the messenger's home screen. A bottom bar of four image buttons swaps the friend, message,
 * profile and setting fragments into one container, and the chosen tab is kept in a static string.
 * On create it posts the push token, starts the video call service, registers badge and ban-time
 * callbacks and a local broadcast receiver for push events, then routes the launching intent to a
 * tab. Push events either update the message badge or chat list directly, or store the intent and
 * fetch data whose answer opens an event or role screen. On resume it refreshes ban time, badge
 * count, language and pending purchases, and the welcome, notification, invite and update dialogs
 * are chained through listener objects.
 */
package com.garrirex.messenger.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment2;
import com.garrirex.messenger.FennecApplication;
import com.garrirex.messenger.Fragment.FragmentTabs;
import com.garrirex.messenger.Fragment.MessageListFragment;
import com.garrirex.messenger.Fragment.WelcomeFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Interface.OnFragmentCallback;
import com.garrirex.messenger.Manager.BanTimeManager;
import com.garrirex.messenger.Manager.MessageBadgeNumberManager;
import com.garrirex.messenger.Manager.NotificationBadgeManager;
import com.garrirex.messenger.Manager.PermissionChecker;
import com.garrirex.messenger.Manager.ValueUpdateBroadcaster;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.BundleKt;
import com.garrirex.messenger.Utils.IntentHelper;
import com.garrirex.messenger.Utils.IntentKt;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.Service.VideoCallService;
import com.garrirex.messenger.Utils.VideoCallDataHelper;
import com.garrirex.messenger.View.ImageButtonWithBadge;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FennecHomeActivity extends FennecBasicActivity {
    public final static String TAG = FennecHomeActivity.class.getSimpleName();

    /**
     * Name of the selected bottom tab, static so every instance and getSelectedFocusBottom share
     * it. It is null until initView's first handleNavigationSelected("") stores the empty string,
     * and onResume compares it without a null check, so that call must run first.
     */
    private static String selectedFocusButton;

    private ImageButtonWithBadge imgMessage, imgFriend;
    private ImageButton imgProfile, imgSetting;

    public Child mChild = null;

    /**
     * True when the setting tab shows settings home for a browsed child instead of the child
     * picker. It is read from the launching intent, changed only in the setting branch of
     * handleNavigationSelected, and reset by the back key.
     */
    public boolean browseChild = false;

    /**
     * Room id and action from an acceptSchedule broadcast. They are held until the message tab is
     * drawn, then handed to the message list and cleared.
     */
    private String mRoomId, mAction;

    private MessageBadgeNumberManager messageBadgeNumberManager = new MessageBadgeNumberManager();
    public NotificationBadgeManager notificationBadgeManager = new NotificationBadgeManager();
    public BanTimeManager banTimeManager = new BanTimeManager();

    /**
     * Last push broadcast other than onMessageReceived. mApiCallback reads its extras when the
     * request it triggered answers, so a newer broadcast replaces what an earlier pending request
     * will see.
     */
    private Intent mNotificationIntent = null;

    private AppUpdateManager appUpdateManager;
    /**
     * Request code for the in-app update flow, matched in onActivityResult.
     */
    private final int UPGRADE_REQUEST_CODE = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // The layout must be set before initView looks up the bottom bar buttons.
        setContentView(R.layout.activity_fennec_home);

        // Send fcm token
        sendFCMToken();
        startService(new Intent(this, VideoCallService.class));

        ApiUserCallback.getInstance().getPurchase(this, null, false);

        // Child carried by the launching intent; it may be null, and the GET_USER_PROFILE branch
        // writes into it.
        mChild = IntentHelper.intentGetChild(this, getIntent());

        // Must run before onIntent and any badge update, because both use the image buttons it
        // assigns. It also sets selectedFocusButton, which onResume reads.
        initView();

        // The first-run flag is cleared right after the welcome fragment is shown, so the welcome
        // screen and its notification dialog appear only while the flag was still set.
        if (SharedPreferenceUtils.getAppFirstRunning(this)) {
            showWelcome(onFragmentCallback);
            SharedPreferenceUtils.setAppFirstRunning(this, false);
        }

        // Only asks when a user id is stored and the user is a child.
        checkAndRequestLocationPermission();

        // 1. 注册广播
        messageBadgeNumberManager.addUpdateCallback(badgeNumberValueUpdateCallback);

        // Matches plain message events plus seven notification actions, each dispatched by name in
        // onReceivedNotificationBroadcastReceiver.
        IntentFilter intentFilter = new IntentFilter("onMessageReceived");
        intentFilter.addAction("bemanager_action");
        intentFilter.addAction("becaregiver_action");
        intentFilter.addAction("createSchedule_action");
        intentFilter.addAction("acceptSchedule_action");
        intentFilter.addAction("childAcceptSchedule_action");
        intentFilter.addAction("eventalsoreminder_action");
        intentFilter.addAction("eventreminder_action");

        // Registered for the activity's lifetime and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceivedNotificationBroadcastReceiver, intentFilter);

        banTimeManager.addUpdateCallback(banTimeValueUpdateCallback);

        // 2. 处理启动Intent
        onIntent(getIntent());
    }

    //==========================================Notification部分启动==============================================================================

    //上传fcm token
    private void sendFCMToken() {
        // Asynchronous: the token is posted only when the instance id lookup succeeds. The
        // listener is bound to this activity, so the Tasks API drops it when the activity stops.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> {
            String newToken = instanceIdResult.getToken();
            Log.d(TAG, "new fcm token received");
            NetworkService.postFcmToken(this, newToken)
                    .then(result -> {
                        Log.d(TAG, "Success post fcm token");
                    })
                    .fail(result -> Log.e(TAG, "Fail to post fcm token"));
        });
    }

    //获取指定聊天室的位置
    private int getChatDataPosition(ArrayList<ChatListData> chatDataList, String data_roomId) {
        // Scans the whole list without stopping, so with duplicate room ids the last index wins.
        // For example, ids [a, b, a] and "a" give 2, and an unknown id gives -1.
        int position = -1;

        for (int i = 0; i < chatDataList.size(); i++) {
            ChatListData data = chatDataList.get(i);
            if (data.roomMetaData.id.equals(data_roomId)) position = i;
        }

        return position;
    }

    //检查消息列表是否在前台
    private boolean isMsgListFragForeground() {
        // The list counts as foreground only when the fragment exists, is attached, is resumed and
        // is showing its users tab. Any failing check returns false, so the receiver counts the
        // message on the badge instead.
        MessageListFragment mlFrag = FragmentTabs.getMessageListFragment();
        if (mlFrag == null || !mlFrag.isAdded() || !mlFrag.isResumed() || !mlFrag.isShowingUsersTab())
            return false;
        else {
            Log.d("devlog", "mlFrag.isResumed()=" + mlFrag.isResumed());
            Log.d("devlog", "mlFrag.isAdded()=" + mlFrag.isAdded());
            Log.d("devlog", "mlFrag.isShowingUsersTab()=" + mlFrag.isShowingUsersTab());
            return true;
        }
    }


    /**
     * Handles the local broadcasts registered in onCreate. Each action either updates messages
     * directly or starts a request whose answer mApiCallback handles.
     */
    private final BroadcastReceiver onReceivedNotificationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receiveAction = intent.getAction();

            // The sent time defaults to 0 when the extra is absent.
            long data_sentTime = intent.getLongExtra("notification_sent_time", 0);
            String data_roomId = intent.getStringExtra("roomId");
            String data_action = intent.getStringExtra("action");

            Log.d("devlog", "FennecHomeActivity onReceivedNotificationBroadcastReceiver");
            Log.d("devlog", "data_roomId=" + data_roomId + " data_action=" + data_action);

            // Every notification action except plain messages is kept, so mApiCallback can read
            // its extras once the request answers.
            if (!"onMessageReceived".equals(receiveAction)) mNotificationIntent = intent;

            if ("onMessageReceived".equals(receiveAction)) {
                // While the user looks at the list, no badge is counted. The list is refreshed
                // only if the room is missing from the stored chat list, such as the first message
                // of a new room, and a null stored list does nothing.
                if (isMsgListFragForeground()) {
                    ArrayList<ChatListData> chatDataList = SharedPreferenceUtils.getChatList(context);
                    if (chatDataList != null) {
                        int position = getChatDataPosition(chatDataList, data_roomId);
                        if (position == -1) {
                            Log.d("devlog", "Can't find the chat room. Refresh UI now");
                            final MessageListFragment mlFrag = FragmentTabs.getMessageListFragment();
                            if (mlFrag != null) mlFrag.refreshChatList();
                        } else {
                            Log.d("devlog", "Found the chat room. position=" + position);
                        }
                    }
                } else {
                    // Otherwise the manager recounts from room, action and sent time, and the
                    // callback registered with it in onCreate updates the message button.
                    messageBadgeNumberManager.updateBadgeNumber(context, data_roomId, data_action, data_sentTime);
                }
            } else if ("bemanager_action".equals(receiveAction)) {
                // Role changes reload the child list; GET_CHILD_LIST in mApiCallback then looks
                // for the child named in the stored intent.
                ApiChildCallback.getInstance().getChildList(context, mApiCallback);
            } else if ("becaregiver_action".equals(receiveAction)) {
                ApiChildCallback.getInstance().getChildList(context, mApiCallback);
            } else if ("createSchedule_action".equals(receiveAction)) {
                // Schedule creation and event reminders fetch the current user's profile, which
                // the GET_USER_PROFILE branch turns into an EventListActivity launch.
                ApiUserCallback.getInstance().getUserProfile(context, SharedPreferenceUtils.getUserID(context), mApiCallback);
            } else if ("acceptSchedule_action".equals(receiveAction)) {
                // Room and action are stored before switching tabs because the message branch of
                // handleNavigationSelected reads them from these fields.
                mRoomId = data_roomId;
                mAction = data_action;
                handleNavigationSelected("bottom_message");
            } else if ("childAcceptSchedule_action".equals(receiveAction)) {
                ApiChildCallback.getInstance().getChildList(context, mApiCallback);
            } else if ("eventalsoreminder_action".equals(receiveAction)) {
                ApiChildCallback.getInstance().getChildList(context, mApiCallback);
            } else if ("eventreminder_action".equals(receiveAction)) {
                ApiUserCallback.getInstance().getUserProfile(context, SharedPreferenceUtils.getUserID(context), mApiCallback);
            }
        }
    };

    private final ValueUpdateBroadcaster.ValueUpdateCallback<BanTime> banTimeValueUpdateCallback = banTime -> {
        // A null ban time means no ban is active. Only a MessageListFragment currently in the
        // container shows or hides the block; other tabs ignore the update.
        boolean isActive = banTime != null;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof MessageListFragment) {
            if (isActive) {
                ((MessageListFragment) fragment).showBlockBanTime(banTime);
            } else {
                ((MessageListFragment) fragment).hideBlockBanTime();
            }
        }
    };

    /**
     * Receives badge totals from messageBadgeNumberManager and writes them onto the message
     * button.
     */
    private final ValueUpdateBroadcaster.ValueUpdateCallback<Integer> badgeNumberValueUpdateCallback = new ValueUpdateBroadcaster.ValueUpdateCallback<Integer>() {
        @Override
        public void onValueUpdate(Integer value) {
            if (isFinishing()) {
                // Skip view updates while finishing.
                return;
            }

            // -1 is ignored, and nothing changes while the message tab is selected, because
            // mlfListener, set when that tab is drawn, drives the badge then.
            if (value != -1 && !"bottom_message".equals(selectedFocusButton)) {
                // Counts above 99 are capped in the text: 7 shows "7", 150 shows "99+", and 0 or
                // less clears the badge.
                if (value > 0) {
                    String displayValue;
                    if (value > 99) displayValue = "99+";
                    else displayValue = value.toString();

                    imgMessage.setBadgeText(displayValue);
                } else {
                    imgMessage.clearBadgeText();
                }
            }
        }
    };

    /**
     * Handles answers to requests started by the broadcast receiver; both success branches depend
     * on mNotificationIntent having been stored by that receiver.
     */
    private final ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            // The cast assumes every success response is a JSONObject.
            JSONObject resObj = (JSONObject) response;
            switch (requestCode) {
                case ApiConstant.GET_USER_PROFILE:
                    // Acts only when a stored notification intent exists. mChild must already hold
                    // a child, because its inner user is replaced with the fetched profile before
                    // it is passed on.
                    if (mNotificationIntent != null) {
                        String data_action = mNotificationIntent.getStringExtra("action");
                        String timezoneId = mNotificationIntent.getStringExtra("timezoneId");
                        String date = mNotificationIntent.getStringExtra("date");
                        mChild.child = new User(resObj.optJSONObject("user"));
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(Child.TAG, mChild);
                        bundle.putString("action", data_action);
                        bundle.putString("timezoneId", timezoneId);
                        bundle.putString("date", date);
                        FennecHomeActivity.this.startActivity(
                                new Intent().setClass(FennecHomeActivity.this, EventListActivity.class)
                                        .putExtras(bundle)
                        );
                    }
                    break;
                case ApiConstant.GET_CHILD_LIST:
                    // Requires a success flag set to true, then searches the children array for
                    // the child id from the stored intent.
                    if (resObj != null && resObj.has("success")) {
                        if (resObj.optBoolean("success", false)) {
                            JSONArray children = resObj.optJSONArray("children");
                            if (mNotificationIntent != null) {
                                String action = mNotificationIntent.getAction();
                                String childId = mNotificationIntent.getStringExtra("childId");
                                String data_action = mNotificationIntent.getStringExtra("action");
                                String timezoneId = mNotificationIntent.getStringExtra("timezoneId");
                                String date = mNotificationIntent.getStringExtra("date");
                                for (int i = 0; i < children.length(); i++) {
                                    Child child = new Child(children.optJSONObject(i));
                                    if (child.child._id.equals(childId)) {
                                        // Schedule-accept and also-reminder actions open the event
                                        // list with date and timezone. The role actions open
                                        // SettingRoleActivity, and only that branch leaves the
                                        // loop after the first match.
                                        if ("childAcceptSchedule_action".equals(action) || "eventalsoreminder_action".equals(action)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable(Child.TAG, child);
                                            bundle.putString("action", data_action);
                                            bundle.putString("timezoneId", timezoneId);
                                            bundle.putString("date", date);
                                            FennecHomeActivity.this.startActivity(
                                                    new Intent().setClass(FennecHomeActivity.this, EventListActivity.class)
                                                            .putExtras(bundle)
                                            );
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable(Child.TAG, child);
                                            bundle.putString("action", data_action);
                                            FennecHomeActivity.this.startActivity(
                                                    new Intent().setClass(FennecHomeActivity.this, SettingRoleActivity.class)
                                                            .putExtras(bundle)
                                            );
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Object response, Context errorMessage) {

        }
    };
    //==========================================Notification部分结束==============================================================================

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registrations so the managers stop calling into a destroyed activity;
        // the ban time manager is also disposed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReceivedNotificationBroadcastReceiver);
        banTimeManager.removeUpdateCallback(banTimeValueUpdateCallback);
        banTimeManager.dispose();
        messageBadgeNumberManager.removeUpdateCallback(badgeNumberValueUpdateCallback);
        super.onDestroy();
    }

    /**
     * Puts the welcome fragment into rl_content on the back stack under "welcome", so back returns
     * to the home view. The callback's finish event opens the notification dialog.
     */
    public void showWelcome(OnFragmentCallback onFragmentCallback) {
        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setOnFragmentCallback(onFragmentCallback);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.rl_content, fragment);
        transaction.addToBackStack("welcome");
        transaction.commit();
    }

    //检测并请求位置信息
    private void checkAndRequestLocationPermission() {
        String userId = SharedPreferenceUtils.getUserID(this);

        // Location permission is asked only for a logged-in child. Both result callbacks are
        // empty, so the outcome changes nothing here.
        if (!TextUtils.isEmpty(userId) && SharedPreferenceUtils.getUserIsChild(this)) {
            permissionChecker.verifyPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    new PermissionChecker.VerifyPermissionCallback() {
                        @Override
                        public void onPermissionDeny(String permission) {
                        }

                        @Override
                        public void onPermissionGranted(String permission) {
                        }
                    }
            );
        }
    }

    //当活动重新活动的时候会调用，过渡时状态保持不变
    @Override
    protected void onResume() {
        super.onResume();

        Log.d("devlog", "FennecHomeActivity.onResume");

        // Runs on every resume with the stored user id.
        VideoCallDataHelper.createCallEventValueIfNotExist(SharedPreferenceUtils.getUserID(this));

        // Asks for the child's ban time each time the screen returns; banTimeValueUpdateCallback,
        // registered in onCreate, reacts to ban updates.
        banTimeManager.getChildBanTime(this);

        FennecApplication fennecApplication = (FennecApplication) getApplicationContext();
        // Recounts the badge only when the message tab is not selected, matching the badge
        // callback's rule. selectedFocusButton is non-null here because initView already set it.
        if(!selectedFocusButton.equals("bottom_message")) {
            messageBadgeNumberManager.updateBadgeNumber(getApplication());
        }

        // Update user language
        String lastAppLanguage = SharedPreferenceUtils.getAppLanguage(this);
        String currAppLanguage = getResources().getConfiguration().locale.getLanguage();
        if (!lastAppLanguage.equals(currAppLanguage)) {
            NetworkService.postUpdateLanguage(this, currAppLanguage);
        }

        // Each resume retries purchases that earlier uploads left pending.
        uploadPendingPurchases();
    }

    //当活动跳转的时候会调用，通常情况下，这里会把一些消耗cpu的资源进行释放
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("devlog", "FennecHomeActivity onNewIntent");
        super.onNewIntent(intent);
        // A reused instance reads the child from the new intent, refreshes the notification badge
        // and routes the intent the same way onCreate does.
        mChild = IntentHelper.intentGetChild(this, intent);
        notificationBadgeManager.updateBadgeNumber(this);
        onIntent(intent);
    }

    //进行活动跳转
    private void onIntent(Intent intent) {
        // Only intents with a home_tab extra change the tab. The browse flag comes from
        // setting_browse_child when present; otherwise the current field is kept. Either way
        // handleNavigationSelected receives a flag equal to the field, so it always redraws.
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("home_tab")) {
                String homeTab = intent.getStringExtra("home_tab");

                if (intent.getExtras().containsKey("setting_browse_child")) {
                    browseChild = intent.getBooleanExtra("setting_browse_child", false);
                }

                handleNavigationSelected(homeTab, browseChild);
            }
        }
    }

    //初始化界面的按钮
    private void initView() {
        // Each button maps to its tab name. Only the setting button passes the current browse
        // flag, so reopening settings keeps the browse mode.
        View.OnClickListener imgButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.img_friend:
                        handleNavigationSelected("bottom_friend");
                        break;
                    case R.id.img_message:
                        handleNavigationSelected("bottom_message");
                        break;
                    case R.id.img_profile:
                        handleNavigationSelected("bottom_profile");
                        break;
                    case R.id.img_setting:
                        handleNavigationSelected("bottom_setting", browseChild);
                        break;
                }
            }
        };

        LinearLayout llBottomToolBar = findViewById(R.id.ll_bottom_toolbar);
        llBottomToolBar.setVisibility(View.VISIBLE);

        imgFriend = findViewById(R.id.img_friend);
        imgFriend.setOnClickListener(imgButtonClickListener);
        imgMessage = findViewById(R.id.img_message);
        imgMessage.setOnClickListener(imgButtonClickListener);
        imgProfile = findViewById(R.id.img_profile);
        imgProfile.setOnClickListener(imgButtonClickListener);
        imgSetting = findViewById(R.id.img_setting);
        imgSetting.setOnClickListener(imgButtonClickListener);

        // An empty name falls to the default case, which shows the friend tab and stores "" as the
        // selected tab.
        handleNavigationSelected("");
    }

    /**
     * Overload that always asks for the non-browse mode.
     */
    public void handleNavigationSelected(String focusButton) {
        handleNavigationSelected(focusButton, false);
    }

    public void handleNavigationSelected(String focusButton, boolean browseChild) {
        // If the tab is already selected and only the browse mode differs, the call does nothing,
        // leaving the fragment, icons and this.browseChild untouched. For example,
        // handleNavigationSelected("bottom_setting") while browsing on the setting tab is ignored.
        // Any other call resets all four icons to gray and redraws.
        if (focusButton.equals(selectedFocusButton) && this.browseChild != browseChild) {
            // Same tab with a different browse mode: keep the current fragment.
        } else {
            imgFriend.setImageResource(R.drawable.bottom_friend_gray);
            imgMessage.setImageResource(R.drawable.bottom_message_gray);
            imgProfile.setImageResource(R.drawable.bottom_profile_gray);
            imgSetting.setImageResource(R.drawable.bottom_setting_gray);

            int iFocusButton;

            // Tab names become numbers; anything unknown becomes -1 and, through the default case,
            // opens the friend tab.
            switch (focusButton) {
                case "bottom_friend":
                    iFocusButton = 1;
                    break;
                case "bottom_message":
                    iFocusButton = 2;
                    break;
                case "bottom_profile":
                    iFocusButton = 3;
                    break;
                case "bottom_setting":
                    iFocusButton = 4;
                    break;
                default:
                    iFocusButton = -1;
                    break;
            }

            switch (iFocusButton) {
                case 2: {
                    imgMessage.setImageResource(R.drawable.bottom_message_green);
                    // A pending acceptSchedule is passed to the message list once, then both
                    // fields are cleared so later visits open the plain list.
                    // commitAllowingStateLoss lets the replace run even after the state is saved,
                    // as when a broadcast arrives in the background.
                    if ("acceptSchedule".equals(mAction) && !TextUtils.isEmpty(mRoomId)) {
                        MessageListFragment messageListFragment = FragmentTabs.getMessageListFragment();
                        messageListFragment.setListener(mlfListener);
                        messageListFragment.setAcceptSchedule(mAction, mRoomId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                                FragmentTabs.getMessageListFragment()).commitAllowingStateLoss();
                        mAction = mRoomId = null;
                    } else {
                        FragmentTabs.getMessageListFragment().setListener(mlfListener);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                                FragmentTabs.getMessageListFragment()).commitAllowingStateLoss();
                    }
                    break;
                }
                case 1:
                default:
                    // Case 1 and every unknown name share the friend tab.
                    imgFriend.setImageResource(R.drawable.bottom_friend_green);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                            FragmentTabs.getFriendListFragment()).commit();
                    break;
                case 3: {
                    imgProfile.setImageResource(R.drawable.bottom_profile_green);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                            FragmentTabs.getProfileHomeFragment()).commit();
                    break;
                }
                case 4: {
                    imgSetting.setImageResource(R.drawable.bottom_setting_green);

                    Fragment settingFragment;
                    // A non-child user not in browse mode gets the child picker. Any child in the
                    // activity's intent is moved into the fragment's arguments and removed from
                    // the intent, so it is used once. Child users and browse mode get settings
                    // home.
                    if (!SharedPreferenceUtils.getUserIsChild(this) && !browseChild) {
                        settingFragment = FragmentTabs.getSettingSelectChildFragment();

                        Intent intent = getIntent();
                        Child child = IntentKt.getChild(intent);
                        if (child != null) {
                            IntentKt.clearChild(intent);
                            setIntent(intent);

                            Bundle bundle = new Bundle();
                            BundleKt.putChild(bundle, child);
                            settingFragment.setArguments(bundle);
                        }
                    } else {
                        settingFragment = FragmentTabs.getSettingHomeFragment();
                    }

                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                            settingFragment).commit();
                    // The browse flag changes only when the setting tab is drawn.
                    this.browseChild = browseChild;
                    break;
                }
            }

            // Stored after every redraw, including unknown names such as "", even though the
            // friend tab is the one shown.
            selectedFocusButton = focusButton;
        }
    }

    @Override
    public void onBackPressed() {
        // Back in browse mode on the setting tab returns to the child picker. The field is cleared
        // first, so the call sees equal flags, passes the same-tab check and redraws. Anywhere
        // else, back is handled normally.
        if (browseChild && "bottom_setting".equals(selectedFocusButton)) {
            browseChild = false;
            handleNavigationSelected("bottom_setting", browseChild);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shorthand that uses dialog type 3.
     */
    public void openDialog(BasicDialogData basicDialogData, String tag, Drawable drawableTitle, CustomDialogFragmentListener customDialogFragmentListener) {
        openDialog(basicDialogData, tag, 3, drawableTitle, customDialogFragmentListener);
    }

    //开启对话框
    public void openDialog(BasicDialogData basicDialogData, String tag, int typeDialog, Drawable drawableTitle, CustomDialogFragmentListener customDialogFragmentListener) {
        Bundle bundleDialogData = new Bundle();
        bundleDialogData.putParcelable(BasicDialogData.class.getSimpleName(), basicDialogData);

        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(bundleDialogData);
        customBasicDialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        customBasicDialogFragment.showDialog(getSupportFragmentManager(), tag, typeDialog, drawableTitle);

    }

    /**
     * Same as openDialog but with CustomBasicDialogFragment2, which the notification prompt uses.
     */
    public void openDialog2(BasicDialogData basicDialogData, String tag, int typeDialog, Drawable drawableTitle, CustomDialogFragmentListener customDialogFragmentListener) {

        Bundle bundleDialogData = new Bundle();
        bundleDialogData.putParcelable(BasicDialogData.class.getSimpleName(), basicDialogData);

        CustomBasicDialogFragment2 customBasicDialogFragment = new CustomBasicDialogFragment2();
        customBasicDialogFragment.setArguments(bundleDialogData);
        customBasicDialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        customBasicDialogFragment.showDialog(getSupportFragmentManager(), tag, typeDialog, drawableTitle);
    }

    /**
     * Starts a fresh task, clearing any earlier activities, with this activity on the setting tab
     * and a child in the intent. The setting branch of handleNavigationSelected later moves that
     * child into the picker's arguments.
     */
    static void startChildSetting(Context context, Child child) {
        Intent intent = new Intent(context, FennecHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        IntentKt.putHomeTab(intent, "bottom_setting");
        IntentKt.putChild(intent, child);
        context.startActivity(intent);
    }

    /**
     * Same fresh-task start for the given tab, with a show_welcome flag added to the extras.
     */
    static void startWelcome(Context context, String homeTab) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, FennecHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        bundle.putBoolean("show_welcome", true);
        IntentKt.putHomeTab(intent, homeTab);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //是否开启活动通知
    private final OnFragmentCallback onFragmentCallback = new OnFragmentCallback() {
        @Override
        public void onFinishCallback() {
            // After the welcome screen finishes, asks whether to turn on notifications.
            BasicDialogData basicDialogData = new BasicDialogData(getResources().getString(R.string.dialog_turn_on_notification_title), getResources().getString(R.string.dialog_turn_on_notification_content1), getResources().getString(R.string.dialog_turn_on_notification_negative), getResources().getString(R.string.dialog_turn_on_notification_positive));
            openDialog2(basicDialogData, "turn_on_notification", 3, getResources().getDrawable(R.drawable.new_icon_info_green), turnOnNotificationFennecDialogFragmentListener);
        }

        @Override
        public void onBackCallback() {

        }
    };

    //是否在弹出的对话框上开启通知
    private final CustomDialogFragmentListener turnOnNotificationFennecDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment fragment) {
            // Positive opens the push notification help page in a browser app. If no app can
            // handle it, the error is logged and a toast is shown.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.messenger.example/FAQ/push-notifications.html"));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.getMessage());
                Toast.makeText(FennecHomeActivity.this, R.string.you_dont_have_app_to_open_website, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment fragment) {
            // Declining notifications leads on to the invite dialog.
            BasicDialogData basicDialogData1 = new BasicDialogData(getResources().getString(R.string.dialog_invite_to_fennec_title), getResources().getString(R.string.dialog_invite_to_fennec_content), getResources().getString(R.string.dialog_ok), getResources().getString(R.string.dialog_invite_to_fennec_positive));
            openDialog(basicDialogData1, "invite_to_fennec", 3, getResources().getDrawable(R.drawable.new_icon_info_green), inviteToFennecDialogFragmentListener);
        }
    };

    //是否在弹出的对话框上邀请朋友来加入
    private final CustomDialogFragmentListener inviteToFennecDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment fragment) {
            // Accepting the invite opens contact import.
            Intent intent = new Intent();
            intent.setClass(FennecHomeActivity.this, ImportContactActivity.class);
            FennecHomeActivity.this.startActivity(intent);
        }

        @Override
        public void onDialogNegativeClick(DialogFragment fragment) {
        }
    };

    /**
     * Static read of the shared tab name; null before any home activity has drawn a tab.
     */
    public static String getSelectedFocusBottom() {
        return selectedFocusButton;
    }

    //检测升级
    private void checkAppUpdates() {
        // Only a response with success true is examined, and only forceUpdate acts. Lollipop and
        // newer go through the Play in-app update flow, while older devices get a store dialog.
        NetworkService.getSystemVersion(this, new ApiCallBacks() {
            @Override
            public void onSuccess(int requestCode, Object response) {
                JSONObject resObj = (JSONObject) response;
                if (resObj.has("success") && resObj.optBoolean("success", false)) {
                    boolean forceUpdate = resObj.optBoolean("forceUpdate");
                    boolean recommendUpdate = resObj.optBoolean("recommendUpdate");
                    if (forceUpdate) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            upgrade();
                        }else{
                            upgradeOldDevices();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int requestCode, Object response, Context errorMessage) {

            }
        });
    }

    //升级
    private void upgrade() {
        // Creates the manager that checkIfUpgradeCompleted also uses. An immediate update starts
        // only when Play reports one available and allows the immediate type.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, UPGRADE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the update request code is handled, and its result is only logged.
        if (requestCode == UPGRADE_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                Log.d(TAG, "Update flow failed! Result code: " + resultCode);
            } else {
                Log.d(TAG, "Update succeeded");
            }
        }
    }

    //检测是否已经完成升级
    private void checkIfUpgradeCompleted() {
        try {
            // Resumes an immediate update already started by the app when Play reports it still in
            // progress. appUpdateManager is assigned only in upgrade(), and the outer catch takes
            // any exception from this lookup.
            final Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, UPGRADE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void upgradeOldDevices() {
        // For older devices, the dialog offers the store page; choosing leave finishes the
        // activity.
        BasicDialogData basicDialogData = new BasicDialogData(getString(R.string.your_app_is_out_of_date), getString(R.string.download_latest_version), getString(R.string.update), getString(R.string.leave));
        openDialog(basicDialogData, "dialog_update_app", 3, getResources().getDrawable(R.drawable.new_icon_info_green), new CustomDialogFragmentListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment fragment) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.garrirex.messenger"));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FennecHomeActivity.this, R.string.you_dont_have_app_to_open_website, Toast.LENGTH_SHORT).show();
                    Log.e(TAG, e.getMessage());
                }
                // Three seconds after the store is opened, a long toast reminds the user to press
                // update, unless the activity is finishing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            Toast.makeText(FennecHomeActivity.this, getResources().getString(R.string.press_update), Toast.LENGTH_LONG).show();
                        }

                    }
                }, 3000);

            }

            @Override
            public void onDialogNegativeClick(DialogFragment fragment) {
                finish();
            }
        });
    }

    private void uploadPendingPurchases() {
        // Pending purchase ids from preferences are posted with type "sticker". On success the
        // "pending_purchase" preferences are cleared; on failure they stay and are posted again on
        // the next resume.
        ArrayList<String> pendingPurchasesSharedPreference = SharedPreferenceUtils.getPendingPurchases(this);
        if (pendingPurchasesSharedPreference.size() > 0) {
            ApiUserCallback.getInstance().postPurchases(this, pendingPurchasesSharedPreference, "sticker", new ApiCallBacks() {
                @Override
                public void onSuccess(int requestCode, Object response) {
                    SharedPreferenceUtils.clearAll(FennecHomeActivity.this, "pending_purchase");
                }

                @Override
                public void onFailure(int requestCode, Object response, Context errorMessage) {

                }
            });
        }
    }

    /**
     * Set on the message list when the message tab is drawn. It formats the badge like the
     * broadcaster callback (over 99 shows "99+", 0 or less clears) but without the -1 or
     * selected-tab checks, and does nothing until initView has looked up the button.
     */
    MessageListFragment.MessageListFragmentListener mlfListener = new MessageListFragment.MessageListFragmentListener() {
        @Override
        public void updateBadge(Integer value) {
            if (imgMessage != null) {
                if (value > 0) {
                    String displayValue;
                    if (value > 99) displayValue = "99+";
                    else displayValue = value.toString();

                    imgMessage.setBadgeText(displayValue);
                } else {
                    imgMessage.clearBadgeText();
                }
            }
        }
    };
}
