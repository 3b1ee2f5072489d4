/*
 * Shows one of the watch's two call restrictions, incoming or outgoing, as a switch, and sends the
 * user's change to the server. onCreate registers a WatchSettingUpdateCallback with
 * watchSettingComponent and onDestroy removes it. Of that callback's methods only the two
 * restriction ones act, each only on the matching screen, and they set the switch without sending
 * anything. A click reads the switch's new state and calls putUpdateChildPhoneBookSetting for the
 * current child, filling only this screen's slot.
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

/**
 * Incoming or outgoing call restriction of the watch ("type" = ChildWatchPhoneBookHomeActivity
 * REQUEST_INCOMING or REQUEST_OUTGOING). The switch shows the Firebase value and a click sends
 * only that restriction.
 */
public class ChildWatchPhoneBookRestrictionActivity extends WatchSettingBasicActivity implements View.OnClickListener {
    public static final String TAG = ChildWatchPhoneBookRestrictionActivity.class.getSimpleName();
    /**
     * Set once in onCreate from the "type" extra; it decides which Firebase callback drives the
     * switch and which parameter a click fills.
     */
    private boolean isIncoming;
    private SwitchCompat switchRestriction;

    /**
     * Kept in a field so the same instance can be removed in onDestroy.
     */
    private final WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getIncomingCallRestriction(boolean incomingCallRestriction) {
            if (isIncoming) switchRestriction.setChecked(incomingCallRestriction);
        }

        @Override
        public void getOutgoingCallRestriction(boolean outgoingCallRestriction) {
            if (!isIncoming) switchRestriction.setChecked(outgoingCallRestriction);
        }

        // Settings this screen does not show are ignored.
        @Override public void getLocation(double lat, double lng) {}
        @Override public void getDisturb(boolean disturb) {}
        @Override public void getWatchPower(long power) {}
        @Override public void getUpdateLocation(boolean isUpdateLocation) {}
        @Override public void getWatchStorage(long total, long system, long photo, long app) {}
        @Override public void getPowerSaveMain(long time) {}
        @Override public void getPowerSaveGame(long time) {}
        @Override public void getWatchDeviceIds(ArrayList<String> deviceIds) {}
        @Override public void getWatchDeviceProductNames(ArrayList<String> productNames) {}
        @Override public void getSleepMode(boolean sleepMode) {}
        @Override public void getUse3G(boolean use3G) {}
        @Override public void getOtherTurnOff3G(boolean otherTurnOff3G) {}
        @Override public void getSchoolTurnOff3G(boolean schoolTurnOff3G) {}
        @Override public void getSmsRestrictions(boolean smsRestrictions) {}
        @Override public void getBanSchoolActive(boolean banSchoolActive) {}
        @Override public void getBanHolidayActive(boolean banHolidayActive) {}
        @Override public void getBanOtherActive(boolean banOtherActive) {}
        @Override public void getAllowToModifyPhoneBook(boolean allowToModifyPhoneBook) {}
        @Override public void getNewFriendApproval(boolean newFriendApproval) {}
        @Override public void getDataRoaming(boolean dataRoaming) {}
        @Override public void getVoiceRoaming(boolean voiceRoaming) {}
        @Override public void getVideoCall(boolean videoCall) {}
        @Override public void getAllowAddDeleteFriends(boolean allowAddDeleteFriends) {}
        @Override public void getForwardAllSMS(boolean forwardAllSms) {}
        @Override public void getBanTime(ArrayList<BanTime> schoolBanTime) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_watch_phonebook_restriction);
        // A missing "type" extra counts as incoming, because the default equals REQUEST_INCOMING.
        isIncoming = getIntent().getIntExtra("type", ChildWatchPhoneBookHomeActivity.REQUEST_INCOMING) == ChildWatchPhoneBookHomeActivity.REQUEST_INCOMING;
        initToolbar(getResources().getString(isIncoming ? R.string.title_incoming_call : R.string.title_outgoing_call));

        switchRestriction = findViewById(R.id.switch_restriction);
        // No checked-change listener, so a Firebase update sends nothing; only a click does.
        switchRestriction.setOnClickListener(this);
        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }

    @Override
    protected void onDestroy() {
        // Removed before super, so watchSettingComponent stops calling into a destroyed screen.
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // SwitchCompat toggles before the click listener runs, so this is the new state: 1 for on,
        // 0 for off.
        int value = switchRestriction.isChecked() ? 1 : 0;
        // Example: on the outgoing screen, switching on passes getSettingParams(-1, -1, 1); on the
        // incoming screen, switching off passes (-1, 0, -1).
        ApiChildCallback.getInstance().putUpdateChildPhoneBookSetting(this, child.child._id,
                ChildWatchPhoneBookHomeActivity.getSettingParams(-1, isIncoming ? value : -1, isIncoming ? -1 : value));
    }
}
