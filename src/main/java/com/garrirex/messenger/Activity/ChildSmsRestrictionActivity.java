/*
 * Shows two switches for a child's watch, one for SMS restriction and one for forwarding all SMS,
 * and keeps them in step with setting values delivered through the inherited
 * watchSettingComponent. The callback is registered in onCreate and removed in onDestroy. While
 * registered, its getSmsRestrictions and getForwardAllSMS methods set the two switches. Tapping
 * either switch sends both current switch states together in one ApiChildCallback update for
 * child.child._id.
 */
package com.garrirex.messenger.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.R;

import java.util.ArrayList;

public class ChildSmsRestrictionActivity extends WatchSettingBasicActivity implements View.OnClickListener {
    public static final String TAG = ChildSmsRestrictionActivity.class.getSimpleName();
    private SwitchCompat switchSmsRestriction;
    private SwitchCompat switchForward;//Forward all SMS

    /**
     * Of all the setting callbacks, only getSmsRestrictions and getForwardAllSMS do anything here;
     * every other method is an empty body required by WatchSettingUpdateCallback.
     */
    private WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getLocation(double lat, double lng) {

        }

        @Override
        public void getDisturb(boolean disturb) {

        }

        @Override
        public void getWatchPower(long power) {

        }

        @Override
        public void getUpdateLocation(boolean isUpdateLocation) {

        }

        @Override
        public void getWatchStorage(long total, long system, long photo, long app) {

        }

        @Override
        public void getPowerSaveMain(long time) {

        }

        @Override
        public void getPowerSaveGame(long time) {

        }

        @Override
        public void getWatchDeviceIds(ArrayList<String> deviceIds) {

        }

        @Override
        public void getWatchDeviceProductNames(ArrayList<String> productNames) {

        }

        @Override
        public void getSleepMode(boolean sleepMode) {

        }

        @Override
        public void getUse3G(boolean use3G) {

        }

        @Override
        public void getOtherTurnOff3G(boolean otherTurnOff3G) {

        }

        @Override
        public void getSchoolTurnOff3G(boolean schoolTurnOff3G) {

        }

        @Override
        public void getSmsRestrictions(boolean smsRestrictions) {
            // setChecked changes only what the switch shows; with no checked-change listener
            // attached, a value arriving here sends no request back.
            switchSmsRestriction.setChecked(smsRestrictions);
        }

        @Override
        public void getIncomingCallRestriction(boolean incomingCallRestriction) {

        }

        @Override
        public void getOutgoingCallRestriction(boolean outgoingCallRestriction) {

        }

        @Override
        public void getBanSchoolActive(boolean banSchoolActive) {

        }

        @Override
        public void getBanHolidayActive(boolean banHolidayActive) {

        }

        @Override
        public void getBanOtherActive(boolean banOtherActive) {

        }

        @Override
        public void getAllowToModifyPhoneBook(boolean allowToModifyPhoneBook) {

        }

        @Override
        public void getNewFriendApproval(boolean newFriendApproval) {

        }

        @Override
        public void getDataRoaming(boolean dataRoaming) {

        }

        @Override
        public void getVoiceRoaming(boolean voiceRoaming) {

        }

        @Override
        public void getVideoCall(boolean videoCall) {

        }

        @Override
        public void getAllowAddDeleteFriends(boolean allowAddDeleteFriends) {

        }

        @Override
        public void getForwardAllSMS(boolean forwardAllSms) {
            switchForward.setChecked(forwardAllSms);
        }

        @Override
        public void getBanTime(ArrayList<BanTime> schoolBanTime) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_sms_restriction);
        initToolbar(getResources().getString(R.string.title_sms_restriction));
        initView();

        // Registered after initView, so both switches are non-null if the component reports values
        // right away.
        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so later setting updates no longer reach this activity's
        // switches.
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        super.onDestroy();
    }

    private void initView() {
        switchSmsRestriction = findViewById(R.id.switch_sms_restriction);
        // With the checked-change listener cleared, only user taps (through onClick) send an
        // update, never the setChecked calls made by the callback.
        switchSmsRestriction.setOnCheckedChangeListener(null);
        switchSmsRestriction.setOnClickListener(this);

        switchForward = findViewById(R.id.switch_forward);
        switchForward.setOnCheckedChangeListener(null);
        switchForward.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // By the time onClick runs, the tapped switch has already toggled, so isChecked gives its
        // new state. Both flags are sent in every call; tapping the forward switch also resends
        // the current restriction value.
        ApiChildCallback.getInstance().putUpdateChildSMSRestriction(this, child.child._id, switchSmsRestriction.isChecked(), switchForward.isChecked());

    }
}
