/*
 * Shows and edits one child's time restrictions. It covers switches for school, holiday and
 * other-time bans, two switches that turn off 3G during school or other time, lists of individual
 * ban periods, and the allowed game minutes. Current values arrive through
 * watchSettingUpdateCallback, registered on watchSettingComponent, which sets the switches and
 * rebuilds the period rows. User changes go out through ApiTimeRestriction, mostly with the shared
 * mApiCallback. When a watch is linked, turning on a restriction while its paired 3G switch is on,
 * or the reverse, first asks for confirmation, and a second warning follows if a matching ban
 * period is running now. New and existing periods open AddRestrictionActivity, and the game-time
 * label opens LimitGameTimeActivity.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Api.ApiTimeRestriction;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.TimeRestrictionDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Interface.OnLayoutListClick;
import com.garrirex.messenger.Interface.OnSwitchCheckChangeListener;
import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.IntentKt;
import com.garrirex.messenger.View.ItemTimeRestriction;

import java.util.ArrayList;

import org.json.JSONObject;

public class TimeRestrictionActivity extends WatchSettingBasicActivity implements View.OnClickListener,
        OnSwitchCheckChangeListener, OnLayoutListClick, CustomDialogFragmentListener {

    public static final String TAG = TimeRestrictionActivity.class.getSimpleName();
    // Request code for LimitGameTimeActivity
    private final int REQUEST_LIMIT_GAME_TIME = 1000;
    /**
     * The five fixed switch rows from the layout. Each reports to OnSwitchCheckChange, where the
     * school restriction is paired with restrictionSchoolTurnOff3G and the other-time restriction
     * with restrictionOtherTimeTurnOff3G.
     */
    private ItemTimeRestriction restrictionSchool, restrictionHoliday, restrictionOther;
    private ItemTimeRestriction restrictionSchoolTurnOff3G, restrictionOtherTimeTurnOff3G;
    /**
     * Ban period picked by the last long press; it is held until the "delete_ban_time" dialog's
     * positive button reads its _id and child.
     */
    private BanTime selectBanTime;
    /**
     * Read from the launching intent in onCreate; its child._id goes into the switch, game-time
     * and new-period requests.
     */
    private Child mChild;
    /**
     * Containers for the rows built by addTimeRestriction, split by BanTime.isSchool; each is
     * hidden while its parent restriction switch is off.
     */
    private LinearLayout llSchoolRestriction, llOtherTimeRestriction;
    private TextView tvGameRestriction;
    private FrameLayout frameGameTime;
    /**
     * Set only by getWatchDeviceIds, so until a non-empty device list arrives every switch change
     * is sent at once without the battery confirmation.
     */
    private boolean hasWatchDevice = false;

    /**
     * The last list delivered to getBanTime, read by isAtSchoolBanTime and isAtOtherBanTime to
     * decide whether the disconnect warning is needed.
     */
    private ArrayList<BanTime> arrayBanTime = new ArrayList<>();

    /******************************* LifeCycle methods *******************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_restriction);

        // The screen needs an intent that carries a child, since mChild.child._id is read right
        // away below.
        mChild = IntentKt.getChild(getIntent());
        initToolbar(getResources().getString(R.string.title_time_restriction), null,
                R.drawable.new_icon_add);
        // initView must run before the game-time request and the callback registration, because
        // both replies write into the views it looks up.
        initView();
        ApiTimeRestriction.getInstance().getBanGameTime(this, mChild.child._id, mApiCallback);
        // Registered here and removed in onDestroy; from now on server settings drive the
        // switches, rows and 3G visibility.
        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super lets the component stop calling into views of a screen being
        // destroyed.
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // New members go on to the welcome home screen with "bottom_friend"; in both cases this
        // screen then finishes.
        if (IntentKt.isNewMember(getIntent())) {
            FennecHomeActivity.startWelcome(TimeRestrictionActivity.this, "bottom_friend");
        }
        finish();
    }

    private void initView() {
        frameGameTime = findViewById(R.id.layout_game_restriction);
        llSchoolRestriction = findViewById(R.id.ll_school_restriction);
        llOtherTimeRestriction = findViewById(R.id.ll_other_restriction);
        // The toolbar add icon opens a chooser whose callbacks, in onTimeRestrictionCallback,
        // start AddRestrictionActivity for a new school or other-time period.
        setImgRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRestrictionDialogFragment timeRestrictionDialogFragment = new TimeRestrictionDialogFragment();
                timeRestrictionDialogFragment.setOnTimeRestrictionCallback(onTimeRestrictionCallback);
                timeRestrictionDialogFragment.show(getSupportFragmentManager(), null);
            }
        });
        tvGameRestriction = findViewById(R.id.tv_game_restriction);
        tvGameRestriction.setOnClickListener(this);

        // Every fixed row uses this activity as its switch listener, so all their changes meet in
        // OnSwitchCheckChange and are told apart by view id.
        restrictionHoliday = findViewById(R.id.restriction_holiday);
        restrictionHoliday.setOnSwitchCheckChangeListener(this);
        restrictionSchool = findViewById(R.id.restriction_school);
        restrictionSchool.setOnSwitchCheckChangeListener(this);
        restrictionOther = findViewById(R.id.restriction_other);
        restrictionOther.setOnSwitchCheckChangeListener(this);
        restrictionSchoolTurnOff3G = findViewById(R.id.restriction_turn_off_3g_school);
        restrictionSchoolTurnOff3G.setOnSwitchCheckChangeListener(this);
        restrictionOtherTimeTurnOff3G = findViewById(R.id.restriction_turn_off_3g_other);
        restrictionOtherTimeTurnOff3G.setOnSwitchCheckChangeListener(this);
    }

    /**
     * Shared by the game-time fetch and most switch updates. onFailure is empty, so a rejected
     * update shows nothing and leaves the switch where the user put it.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject jsonResponse = (JSONObject) response;
            // Only a successful response with request code GET_RESTRICTION_GAME_TIME updates the
            // label. Other replies on this shared callback, such as the switch updates, are
            // ignored. A missing "minutes" value shows as "0 min".
            if (jsonResponse.has("success") && jsonResponse.optBoolean("success",
                    false) && requestCode == ApiConstant.GET_RESTRICTION_GAME_TIME) {
                // For example, {"success":true,"minutes":45} with GET_RESTRICTION_GAME_TIME sets
                // the label to "45 min".
                tvGameRestriction.setText(String.format("%d min", jsonResponse.optInt("minutes",
                        0)));
            }
        }

        @Override
        public void onFailure(int requestCode, Object response, Context context) {
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the game label is handled; the child id is passed to LimitGameTimeActivity
            // under the key Child.TAG.
            case R.id.tv_game_restriction:
                Bundle bundle = new Bundle();
                bundle.putString(Child.TAG, mChild.child._id);
                startActivityForResult(new Intent().setClass(TimeRestrictionActivity.this,
                        LimitGameTimeActivity.class).putExtras(bundle),
                        REQUEST_LIMIT_GAME_TIME);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The minutes are read from the server again whenever LimitGameTimeActivity closes,
            // whatever its result code, so the label follows changes made there.
            case REQUEST_LIMIT_GAME_TIME:
                ApiTimeRestriction.getInstance().getBanGameTime(this, mChild.child._id, mApiCallback);
                break;
        }
    }

    /*********************************** Implement Callback methods *******************************************/

    @Override
    public void OnSwitchCheckChange(ItemTimeRestriction restriction, boolean isChecked) {
        // Confirmation is needed only with a watch linked, only when switching on, and only while
        // the paired switch is already on; turning off is always sent at once. Trace: school 3G
        // on, user turns school on, so "dialog_restriction_school_turn_on" opens and nothing is
        // sent until a button is pressed.
        int viewId = restriction.getId();
        switch (viewId) {
            case R.id.restriction_school:
                if (hasWatchDevice) {
                    if (isChecked && restrictionSchoolTurnOff3G.isChecked()) {
                        showTimeRestrictionSchoolDialog("dialog_restriction_school_turn_on");
                    } else {
                        ApiTimeRestriction.getInstance().putUpdateBenSchool(this, mChild.child._id, isChecked, mApiCallback);
                    }
                } else {
                    ApiTimeRestriction.getInstance().putUpdateBenSchool(this, mChild.child._id, isChecked, mApiCallback);
                }
                break;
            case R.id.restriction_holiday:
                // The holiday switch has no 3G pair and is sent without mApiCallback, so no reply
                // to it reaches this screen's callback.
                ApiTimeRestriction.getInstance().postBanHolidayActive(this, mChild.child._id, isChecked);
                break;
            case R.id.restriction_other:
                if (hasWatchDevice) {
                    if (isChecked && restrictionOtherTimeTurnOff3G.isChecked()) {
                        showTimeRestrictionOtherDialog("dialog_restriction_other_turn_on");
                    } else {
                        ApiTimeRestriction.getInstance().putUpdateBenOther(this, mChild.child._id, isChecked, mApiCallback);
                    }
                } else {
                    ApiTimeRestriction.getInstance().putUpdateBenOther(this, mChild.child._id, isChecked, mApiCallback);
                }
                break;
            case R.id.restriction_turn_off_3g_school:
                if (hasWatchDevice) {
                    if (isChecked && restrictionSchool.isChecked()) {
                        showTimeRestrictionSchoolDialog("dialog_school_turn_off_3g");
                    } else {
                        // The 3G switches send a path plus query, for example
                        // "/api/ban/3g?childId=c1" for child id "c1"; the other-time case uses
                        // "/api/ban/other-time-3g".
                        ApiTimeRestriction.getInstance().putUpdateTimeRestrictionValue(this, "/api/ban/3g" +
                                "?childId=" + mChild.child._id, isChecked, mApiCallback);
                    }
                } else {
                    ApiTimeRestriction.getInstance().putUpdateTimeRestrictionValue(this, "/api/ban/3g" +
                            "?childId=" + mChild.child._id, isChecked, mApiCallback);
                }
                break;
            case R.id.restriction_turn_off_3g_other:
                if (hasWatchDevice) {
                    if (isChecked && restrictionOther.isChecked()) {
                        showTimeRestrictionOtherDialog("dialog_other_turn_off_3g");
                    } else {
                        ApiTimeRestriction.getInstance().putUpdateTimeRestrictionValue(this, "/api/ban/other-time-3g" +
                                "?childId=" + mChild.child._id, isChecked, mApiCallback);
                    }
                } else {
                    ApiTimeRestriction.getInstance().putUpdateTimeRestrictionValue(this, "/api/ban/other-time-3g" +
                            "?childId=" + mChild.child._id, isChecked, mApiCallback);
                }
                break;

            default:
                // Rows matching none of the five ids, such as the period rows from
                // addTimeRestriction, land here. The row's own BanTime object is changed in place
                // before the whole object is sent, so the row keeps the new active state.
                BanTime banTime = restriction.getBanTime();
                banTime.active = isChecked;
                ApiTimeRestriction.getInstance().putUpdateBenTime(this, banTime, mApiCallback);
                break;
        }
    }


    private void addTimeRestriction(BanTime banTime) {
        // Each period row sends switch changes to the default case of OnSwitchCheckChange and
        // passes this activity as its OnLayoutListClick, which carries both the tap and long-press
        // callbacks.
        ItemTimeRestriction timeRestriction = new ItemTimeRestriction(this);
        timeRestriction.setBanTime(banTime);
        timeRestriction.setOnLayoutListLongClickListener(this);
        timeRestriction.setOnSwitchCheckChangeListener(this);
        // The row goes into the school or the other-time container by the period's isSchool flag,
        // matching the split that isAtSchoolBanTime and isAtOtherBanTime use.
        if (banTime.isSchool)
            llSchoolRestriction.addView(timeRestriction);
        else
            llOtherTimeRestriction.addView(timeRestriction);
    }

    private void removeTimeRestriction() {
        // Both containers are emptied; rows are only drawn again through getBanTime.
        llSchoolRestriction.removeAllViews();
        llOtherTimeRestriction.removeAllViews();
    }

    @Override
    public void OnLayoutClickListener(Parcelable banTime) {
        Bundle bundle = new Bundle();
        BanTime b = (BanTime) banTime;
        bundle.putParcelable(BanTime.TAG, b);
        // "add.task" is false for an existing period here and true for the fresh ones built in
        // onTimeRestrictionCallback.
        bundle.putBoolean("add.task", false);
        startActivity(new Intent().setClass(TimeRestrictionActivity.this,
                AddRestrictionActivity.class).putExtras(bundle));
    }

    @Override
    public void OnLayoutItemLongClickListener(Parcelable banTime) {
        // The tag "delete_ban_time" brings the dialog's buttons back to onDialogPositiveClick and
        // onDialogNegativeClick of this activity.
        selectBanTime = (BanTime) banTime;
        openDialog(new BasicDialogData(getResources().getString(R.string.dialog_warning),
                getResources().getString(R.string.dialog_delete_ban_time_content),
                getResources().getString(R.string.dialog_yes),
                getResources().getString(R.string.dialog_cancel)), "delete_ban_time",
                null);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Each tag was set by the openDialog call that raised the dialog, so the tag tells which
        // switch the user is confirming.
        switch (dialog.getTag()) {
            case "delete_ban_time":
                // Rows are cleared before the delete request is sent and come back when getBanTime
                // next delivers a list.
                removeTimeRestriction();
                ApiTimeRestriction.getInstance().deleteBanTime(this, selectBanTime._id, selectBanTime.child);
                break;
            case "dialog_school_turn_off_3g":
                // During a running school period a second, disconnect warning is shown with the
                // same tag; otherwise the 3G switch is sent as on at once.
                if (isAtSchoolBanTime()) {
                    showDisconnectWatchDlg("dialog_school_turn_off_3g");
                } else {
                    ApiTimeRestriction.getInstance().putUpdateTimeRestrictionValue(this, "/api/ban/3g" +
                            "?childId=" + mChild.child._id, true, mApiCallback);
                }
                break;
            case "dialog_other_turn_off_3g":
                if (isAtOtherBanTime()) {
                    showDisconnectWatchDlg("dialog_other_turn_off_3g");
                } else {
                    ApiTimeRestriction.getInstance().putUpdateTimeRestrictionValue(this, "/api/ban/other-time-3g" +
                            "?childId=" + mChild.child._id, true, mApiCallback);
                }
                break;
            case "dialog_restriction_school_turn_on":
                // The same two-step rule applies when the restriction itself is turned on: a
                // warning first if a period is running now, otherwise the update is sent directly.
                if (isAtSchoolBanTime()) {
                    showDisconnectWatchDlg("dialog_restriction_school_turn_on");
                } else {
                    ApiTimeRestriction.getInstance().putUpdateBenSchool(this, mChild.child._id, true, mApiCallback);
                }
                break;
            case "dialog_restriction_other_turn_on":
                if (isAtOtherBanTime()) {
                    showDisconnectWatchDlg("dialog_restriction_other_turn_on");
                } else {
                    ApiTimeRestriction.getInstance().putUpdateBenOther(this, mChild.child._id, true, mApiCallback);
                }
                break;
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Cancel turns the just-switched row back off in the UI only; nothing is sent. The delete
        // dialog needs no undo because no row was touched yet.
        switch (dialog.getTag()) {
            case "delete_ban_time":
                break;
            case "dialog_school_turn_off_3g":
                restrictionSchoolTurnOff3G.setRestrictionCheck(false);
                break;
            case "dialog_other_turn_off_3g":
                restrictionOtherTimeTurnOff3G.setRestrictionCheck(false);
                break;
            case "dialog_restriction_school_turn_on":
                restrictionSchool.setRestrictionCheck(false);
                break;
            case "dialog_restriction_other_turn_on":
                restrictionOther.setRestrictionCheck(false);
                break;
        }
    }

    /**
     * The data travels in the arguments under the simple class name of BasicDialogData, and the
     * tag becomes dialog.getTag() for the button handlers above.
     */
    private void openDialog(BasicDialogData data, String tag, Drawable icon) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), data);
        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(bundle);
        customBasicDialogFragment.setCustomDialogFragmentListener(this);
        customBasicDialogFragment.showDialog(getSupportFragmentManager(), tag, icon);
    }

    /**
     * The school and other-time confirmations share title and buttons and differ only in the
     * content text; the caller's tag is passed through unchanged.
     */
    private void showTimeRestrictionSchoolDialog(String tag) {
        openDialog(new BasicDialogData(getResources().getString(R.string.dialog_turn_off_3g_data_to_save_watch_battery_title),
                getResources().getString(R.string.dialog_shcool_turn_off_3g_data_to_save_watch_battery_content),
                getResources().getString(R.string.dialog_ok),
                getResources().getString(R.string.dialog_cancel)), tag,
                getResources().getDrawable(R.drawable.new_icon_info_green));
    }

    private void showTimeRestrictionOtherDialog(String tag) {
        openDialog(new BasicDialogData(getResources().getString(R.string.dialog_turn_off_3g_data_to_save_watch_battery_title),
                getResources().getString(R.string.dialog_other_time_turn_off_3g_data_to_save_watch_battery_content),
                getResources().getString(R.string.dialog_ok),
                getResources().getString(R.string.dialog_cancel)), tag,
                getResources().getDrawable(R.drawable.new_icon_info_green));
    }

    /**
     * This dialog gets its own listener instead of the activity, and the tag is captured by the
     * closure because the dialog is shown with an empty tag. Its buttons therefore never re-enter
     * onDialogPositiveClick, which would test the ban period again and open this warning once
     * more.
     */
    private void showDisconnectWatchDlg(final String tag) {
        BasicDialogData data = new BasicDialogData(
                getResources().getString(R.string.dialog_dialog_disconnect_watch_title),
                getResources().getString(R.string.dialog_dialog_disconnect_watch_content),
                getResources().getString(R.string.dialog_ok),
                getResources().getString(R.string.dialog_cancel));

        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), data);
        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(bundle);

        final Context context = this;
        customBasicDialogFragment.setCustomDialogFragmentListener(new CustomDialogFragmentListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                // OK sends the same update that onDialogPositiveClick would have sent outside a
                // ban period, always with the value true.
                switch (tag) {
                    case "dialog_school_turn_off_3g":
                        ApiTimeRestriction.getInstance().putUpdateTimeRestrictionValue(context, "/api/ban/3g" +
                                "?childId=" + mChild.child._id, true, mApiCallback);
                        break;
                    case "dialog_other_turn_off_3g":
                        ApiTimeRestriction.getInstance().putUpdateTimeRestrictionValue(context, "/api/ban/other-time-3g" +
                                "?childId=" + mChild.child._id, true, mApiCallback);
                        break;
                    case "dialog_restriction_school_turn_on":
                        ApiTimeRestriction.getInstance().putUpdateBenSchool(context, mChild.child._id, true, mApiCallback);
                        break;
                    case "dialog_restriction_other_turn_on":
                        ApiTimeRestriction.getInstance().putUpdateBenOther(context, mChild.child._id, true, mApiCallback);
                        break;
                }
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                // Cancel reverts the same switch that the first dialog's Cancel would have
                // reverted.
                switch (tag) {
                    case "dialog_school_turn_off_3g":
                        restrictionSchoolTurnOff3G.setRestrictionCheck(false);
                        break;
                    case "dialog_other_turn_off_3g":
                        restrictionOtherTimeTurnOff3G.setRestrictionCheck(false);
                        break;
                    case "dialog_restriction_school_turn_on":
                        restrictionSchool.setRestrictionCheck(false);
                        break;
                    case "dialog_restriction_other_turn_on":
                        restrictionOther.setRestrictionCheck(false);

                        break;
                }
            }
        });
        customBasicDialogFragment.showDialog(getSupportFragmentManager(), "",
                5, getResources().getDrawable(R.drawable.new_icon_info_red));
    }

    /**
     * Only the ban, 3G and device methods act; the other settings are not shown on this screen and
     * their methods are empty.
     */
    private final WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getIncomingCallRestriction(boolean isActive) {

        }

        @Override
        public void getOutgoingCallRestriction(boolean isActive) {

        }

        @Override
        public void getSmsRestrictions(boolean isActive) {

        }

        @Override
        public void getBanSchoolActive(boolean isActive) {
            // The switch follows the server value, and turning it off hides the school period rows
            // along with it.
            restrictionSchool.setRestrictionCheck(isActive);
            llSchoolRestriction.setVisibility(isActive ? View.VISIBLE : View.GONE);
        }

        @Override
        public void getBanHolidayActive(boolean isActive) {
            restrictionHoliday.setRestrictionCheck(isActive);
        }

        @Override
        public void getBanOtherActive(boolean isActive) {
            // The same rule as for school: the other-time container is visible only while the
            // other-time restriction is active.
            restrictionOther.setRestrictionCheck(isActive);
            llOtherTimeRestriction.setVisibility(isActive ? View.VISIBLE : View.GONE);
        }

        @Override
        public void getBanTime(ArrayList<BanTime> banTimeList) {
            // The rows are rebuilt from scratch and the cache is replaced. For example, two school
            // periods and one other-time period give two rows under school, one under other, and a
            // three-entry arrayBanTime.
            removeTimeRestriction();
            for (BanTime banTime : banTimeList) {
                addTimeRestriction(banTime);
            }
            arrayBanTime.clear();
            if (banTimeList != null) arrayBanTime.addAll(banTimeList);
        }

        @Override
        public void getWatchDeviceProductNames(ArrayList<String> watchDevices) {

        }

        @Override
        public void getWatchDeviceIds(ArrayList<String> deviceIds) {
            // A non-empty list shows the game-time frame and both 3G switches and turns on the
            // watch confirmations; a null or empty list hides the 3G switches and turns the
            // confirmations off.
            if (deviceIds != null && deviceIds.size() > 0) {
                frameGameTime.setVisibility(deviceIds.size() > 0 ? View.VISIBLE : View.GONE);
                hasWatchDevice = true;
                restrictionSchoolTurnOff3G.setVisibility(View.VISIBLE);
                restrictionOtherTimeTurnOff3G.setVisibility(View.VISIBLE);
            } else {
                hasWatchDevice = false;
                restrictionSchoolTurnOff3G.setVisibility(View.GONE);
                restrictionOtherTimeTurnOff3G.setVisibility(View.GONE);
            }
            // Applies the same device rule to the school 3G switch once more.
            setSchoolTurnOff3GActive(watchSettingComponent.getBanSchoolActive(), deviceIds);
        }

        @Override
        public void getPowerSaveMain(long userId) {

        }

        @Override
        public void getPowerSaveGame(long userId) {

        }

        @Override
        public void getWatchPower(long userId) {

        }

        @Override
        public void getWatchStorage(long userId, long chatMessage, long call, long game) {

        }

        @Override
        public void getAllowAddDeleteFriends(boolean isActive) {

        }

        @Override
        public void getNewFriendApproval(boolean isActive) {

        }

        @Override
        public void getAllowToModifyPhoneBook(boolean isActive) {

        }

        @Override
        public void getVideoCall(boolean isActive) {

        }

        @Override
        public void getSleepMode(boolean isActive) {

        }

        @Override
        public void getUse3G(boolean isActive) {

        }

        @Override
        public void getLocation(double latitude, double longitude) {

        }

        @Override
        public void getForwardAllSMS(boolean isActive) {

        }

        @Override
        public void getDisturb(boolean isActive) {

        }

        @Override
        public void getDataRoaming(boolean isActive) {

        }

        @Override
        public void getVoiceRoaming(boolean isActive) {

        }

        @Override
        public void getUpdateLocation(boolean isActive) {

        }

        @Override
        public void getSchoolTurnOff3G(boolean isActive) {
            // The 3G switches take the server values here; their visibility is set separately by
            // getWatchDeviceIds.
            restrictionSchoolTurnOff3G.setRestrictionCheck(isActive);
        }

        @Override
        public void getOtherTurnOff3G(boolean isActive) {
            restrictionOtherTimeTurnOff3G.setRestrictionCheck(isActive);
        }
    };

    /**
     * The school 3G switch is shown only when deviceIds holds at least one id; null or empty hides
     * it.
     */
    void setSchoolTurnOff3GActive(boolean isSchoolTime, ArrayList<String> deviceIds) {
        if (deviceIds == null || deviceIds.size() == 0) {
            restrictionSchoolTurnOff3G.setVisibility(View.GONE);
        } else {
            restrictionSchoolTurnOff3G.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same visibility rule for the other-time 3G switch.
     */
    void setOtherTurnOff3GActive(boolean isOtherTime, ArrayList<String> deviceIds) {
        if (deviceIds == null || deviceIds.size() == 0) {
            restrictionOtherTimeTurnOff3G.setVisibility(View.GONE);
        } else {
            restrictionOtherTimeTurnOff3G.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true at the first school period that BanTime.isAtBanTime reports as running now.
     * Example: school A not running, other B, school C running gives true on reaching C; a list
     * with no running school period, or an empty list, gives false.
     */
    public boolean isAtSchoolBanTime() {
        boolean isBanTime = false;
        for (BanTime banTime : arrayBanTime) {
            if (banTime.isSchool) {
                isBanTime = BanTime.isAtBanTime(banTime);
                if (isBanTime) return true;
            }
        }
        return isBanTime;
    }

    /**
     * Mirror of isAtSchoolBanTime over the non-school periods in arrayBanTime.
     */
    public boolean isAtOtherBanTime() {
        boolean isBanTime = false;
        for (BanTime banTime : arrayBanTime) {
            if (!banTime.isSchool) {
                isBanTime = BanTime.isAtBanTime(banTime);
                if (isBanTime) return true;
            }
        }
        return isBanTime;
    }

    /**
     * Each choice builds a fresh BanTime with only the child id and isSchool set, and marks it
     * with "add.task" true so AddRestrictionActivity receives it as a new period.
     */
    private final TimeRestrictionDialogFragment.OnTimeRestrictionCallback onTimeRestrictionCallback = new TimeRestrictionDialogFragment.OnTimeRestrictionCallback() {
        @Override
        public void onSchoolTimeClick() {
            Bundle bundle = new Bundle();
            BanTime b = new BanTime();
            b.child = mChild.child._id;
            b.isSchool = true;
            bundle.putParcelable(BanTime.TAG, b);
            bundle.putBoolean("add.task", true);
            startActivity(new Intent().setClass(TimeRestrictionActivity.this,
                    AddRestrictionActivity.class).putExtras(bundle));
        }

        @Override
        public void onOtherTimeClick() {
            Bundle bundle = new Bundle();
            BanTime b = new BanTime();
            b.child = mChild.child._id;
            b.isSchool = false;
            bundle.putParcelable(BanTime.TAG, b);
            bundle.putBoolean("add.task", true);
            startActivity(new Intent().setClass(TimeRestrictionActivity.this,
                    AddRestrictionActivity.class).putExtras(bundle));
        }
    };


}
