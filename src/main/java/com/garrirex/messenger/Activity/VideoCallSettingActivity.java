/*
 * Lets the user turn video calling, and 3G data use for video calls, on or off for one child's
 * watch. The child comes from the launching intent's extras under Child.TAG. The two switches are
 * filled whenever the shared watchSettingComponent reports getVideoCall or getUse3G, and every
 * other setting callback is ignored here. A tap on either switch sends both switch states together
 * in one update request, so the server receives the pair exactly as the screen shows it.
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

public class VideoCallSettingActivity extends WatchSettingBasicActivity implements View.OnClickListener {

    public static final String TAG = VideoCallSettingActivity.class.getSimpleName();
    private SwitchCompat switchVideoCall, switch3G;
    /**
     * Child whose _id goes with each update request; it stays null when the intent carries no
     * Child.TAG extra.
     */
    private Child mChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_setting);
        initToolbar(getResources().getString(R.string.title_video_call_setting));

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Child.TAG)) {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }

        initView();

        // Registered after initView, because the callback writes into switchVideoCall and switch3G
        // and would hit null fields if it fired earlier.
        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }



    /**
     * Keeps the switches in step with values the component reports. setChecked here does not reach
     * onClick, so showing a server value never sends it back as a new update.
     */
    private final WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getSleepMode(boolean isActive) {

        }

        @Override
        public void getAllowToModifyPhoneBook(boolean isActive) {

        }

        @Override
        public void getSchoolTurnOff3G(boolean isActive) {

        }

        @Override
        public void getOtherTurnOff3G(boolean isActive) {

        }

        @Override
        public void getWatchDeviceIds(ArrayList<String> eids) {

        }

        @Override
        public void getWatchDeviceProductNames(ArrayList<String> productNames) {

        }

        @Override
        public void getLocation(double latitude, double longitude) {

        }

        @Override
        public void getUse3G(boolean on) {
            switch3G.setChecked(on);

        }

        @Override
        public void getAllowAddDeleteFriends(boolean isActive) {

        }

        @Override
        public void getNewFriendApproval(boolean isActive) {

        }

        @Override
        public void getForwardAllSMS(boolean isActive) {

        }

        @Override
        public void getDataRoaming(boolean isActive) {

        }

        @Override
        public void getSmsRestrictions(boolean isActive) {

        }

        @Override
        public void getOutgoingCallRestriction(boolean isActive) {

        }

        @Override
        public void getIncomingCallRestriction(boolean isActive) {

        }

        @Override
        public void getVideoCall(boolean on) {
            switchVideoCall.setChecked(on);
        }

        @Override
        public void getVoiceRoaming(boolean isActive) {

        }

        @Override
        public void getUpdateLocation(boolean isActive) {

        }

        @Override
        public void getWatchStorage(long inPhoneUsed, long inSDCardUsed, long total, long free) {

        }

        @Override
        public void getBanHolidayActive(boolean isActive) {

        }

        @Override
        public void getBanOtherActive(boolean isActive) {

        }

        @Override
        public void getBanSchoolActive(boolean isActive) {

        }

        @Override
        public void getDisturb(boolean isActive) {

        }

        @Override
        public void getPowerSaveGame(long powerSave) {

        }

        @Override
        public void getPowerSaveMain(long powerSave) {

        }

        @Override
        public void getWatchPower(long power) {

        }

        @Override
        public void getBanTime(ArrayList<BanTime> banned_time) {

        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the shared component stops calling into this
        // activity's views once it is gone.
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        super.onDestroy();
    }

    private void initView() {
        switchVideoCall = findViewById(R.id.switch_video_call);
        // Any checked-change listener is cleared and a click listener is set instead, so only a
        // user tap starts an update; setChecked calls from the callback change the switch
        // silently.
        switchVideoCall.setOnCheckedChangeListener(null);
        switchVideoCall.setOnClickListener(this);
        switch3G = findViewById(R.id.switch_3g);
        switch3G.setOnCheckedChangeListener(null);
        switch3G.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // The video-call case has no break and runs into the 3G case, so a tap on either switch
        // sends the same request with both current states. For example, video on and 3G off sends
        // true and false.
        switch (view.getId()) {
            case R.id.switch_video_call:
                //update video call
            case R.id.switch_3g:
                //update 3g using data to make video call
                ApiChildCallback.getInstance().putUpdateChildVideoCallSetting(this, mChild.child._id, switchVideoCall.isChecked(), switch3G.isChecked());
                break;
        }
    }
}
