/*
 * Shows two roaming switches for one child's watch, voice-call roaming and data roaming, and sends
 * both values whenever the user taps either one. Current values arrive through a watch setting
 * callback registered with the inherited watchSettingComponent for the life of the activity. Only
 * the callback's voice and data roaming methods act, and they move the switches. The child is read
 * from the intent extras and is needed before any switch is tapped.
 */
package com.garrirex.messenger.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;

import java.util.ArrayList;

public class RoamingSettingActivity extends WatchSettingBasicActivity implements View.OnClickListener {
    public static final String TAG = RoamingSettingActivity.class.getSimpleName();

    /**
     * Child read from the Child.TAG extra; its child._id identifies the watch in the update call.
     */
    private Child mChild;

    private SwitchCompat switchPhoneCall, switchRoaming;

    /**
     * Only getVoiceRoaming and getDataRoaming are handled; every other update from the component
     * is ignored here.
     */
    private final WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {

        @Override
        public void getWatchDeviceIds(ArrayList<String> list) {
        }

        @Override
        public void getWatchDeviceProductNames(ArrayList<String> list) {
        }

        @Override
        public void getWatchStorage(long allStorage, long availableStorage, long allRam, long availableRam) {
        }

        @Override
        public void getPowerSaveGame(long time) {
        }

        @Override
        public void getPowerSaveMain(long time) {
        }

        @Override
        public void getSmsRestrictions(boolean isActive) {
        }

        @Override
        public void getDisturb(boolean isActive) {
        }

        @Override
        public void getLocation(double lat, double lng) {
        }

        @Override
        public void getBanTime(ArrayList<BanTime> banTimeArrayList) {
        }

        @Override
        public void getBanSchoolActive(boolean isActive) {
        }

        @Override
        public void getBanHolidayActive(boolean isActive) {
        }

        @Override
        public void getBanOtherActive(boolean isActive) {
        }

        @Override
        public void getSchoolTurnOff3G(boolean isActive) {
        }

        @Override
        public void getOtherTurnOff3G(boolean isActive) {
        }

        @Override
        public void getVoiceRoaming(boolean isActive) {
            // Mirrors the watch's reported voice roaming value on the switch.
            switchPhoneCall.setChecked(isActive);
        }

        @Override
        public void getDataRoaming(boolean isActive) {
            switchRoaming.setChecked(isActive);
        }

        @Override
        public void getUse3G(boolean isActive) {
        }

        @Override
        public void getNewFriendApproval(boolean isActive) {
        }

        @Override
        public void getAllowAddDeleteFriends(boolean isActive) {
        }

        @Override
        public void getAllowToModifyPhoneBook(boolean isActive) {
        }

        @Override
        public void getIncomingCallRestriction(boolean isActive) {
        }

        @Override
        public void getOutgoingCallRestriction(boolean isActive) {
        }

        @Override
        public void getVideoCall(boolean isActive) {
        }

        @Override
        public void getWatchPower(long power) {
        }

        @Override
        public void getUpdateLocation(boolean isActive) {
        }

        @Override
        public void getForwardAllSMS(boolean isActive) {
        }

        @Override
        public void getSleepMode(boolean isActive) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roaming_setting);
        initToolbar(getResources().getString(R.string.title_roaming_setting));

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Child.TAG)) {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }
        initView();

        // Registered after initView so the switches exist before any callback can set them. It is
        // removed in onDestroy so the component stops calling into a finished activity.
        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }

    @Override
    protected void onDestroy() {
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        super.onDestroy();
    }

    private void initView() {
        switchPhoneCall = findViewById(R.id.switch_phone_call);
        // No checked-change listener is kept and only clicks trigger the update. So setChecked
        // calls from the callback change the switch without sending anything back.
        switchPhoneCall.setOnCheckedChangeListener(null);
        switchPhoneCall.setOnClickListener(this);

        switchRoaming = findViewById(R.id.switch_roaming);
        switchRoaming.setOnCheckedChangeListener(null);
        switchRoaming.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_phone_call:
            case R.id.switch_roaming:
                // Both switches share one handler and send both current states together, so
                // toggling one also resends the other. By the time the click listener runs, the
                // tapped switch has already flipped, so isChecked gives the new value. mChild is
                // read here without a check, so this expects the Child extra to have been
                // supplied.
                ApiChildCallback.getInstance().putUpdateChildRoamingCallSetting(this, mChild.child._id, switchPhoneCall.isChecked(), switchRoaming.isChecked());
                break;
            default:
                break;
        }
    }
}
