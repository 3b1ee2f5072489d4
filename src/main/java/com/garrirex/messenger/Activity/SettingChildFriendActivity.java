/*
 * Shows the friend settings for one child: a row and an image that open that child's friend list,
 * and two switches for allowing friend add/delete and for approving new friends. The switch states
 * arrive through a callback that is registered with watchSettingComponent in onCreate and removed
 * in onDestroy. Of all its methods, only the two friend-related ones do anything. Tapping either
 * switch sends both current switch states together through ApiChildCallback. The Child read from
 * the launching intent is used both to open the friend list and to address the update.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;

import java.util.ArrayList;

public class SettingChildFriendActivity extends WatchSettingBasicActivity implements View.OnClickListener {
    public static final String TAG = SettingChildFriendActivity.class.getSimpleName();

    private Child mChild;
    private RelativeLayout rlChildFriend;
    private ImageButton imgFriendList;
    private SwitchCompat switchAllow;
    private SwitchCompat switchApproval;

    /**
     * Receives watch setting values from watchSettingComponent. Only getAllowAddDeleteFriends and
     * getNewFriendApproval have bodies, and they copy the value into the matching switch.
     */
    private final WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getWatchPower(long avgPower) {

        }

        @Override
        public void getWatchStorage(long total, long using, long available, long internetSpeed) {

        }

        @Override
        public void getLocation(double latitude, double longtitude) {

        }

        @Override
        public void getOutgoingCallRestriction(boolean isOn) {

        }

        @Override
        public void getIncomingCallRestriction(boolean isOn) {

        }

        @Override
        public void getAllowAddDeleteFriends(boolean isOn) {
            // initView cleared the switch's check-change listener, and the server call is tied to
            // clicks. Setting the state from here therefore sends nothing back.
            switchAllow.setChecked(isOn);
        }

        @Override
        public void getAllowToModifyPhoneBook(boolean isOn) {

        }

        @Override
        public void getSmsRestrictions(boolean isOn) {

        }

        @Override
        public void getForwardAllSMS(boolean isOn) {

        }

        @Override
        public void getDisturb(boolean isOn) {

        }

        @Override
        public void getUse3G(boolean isOn) {

        }

        @Override
        public void getDataRoaming(boolean isOn) {

        }

        @Override
        public void getVoiceRoaming(boolean isOn) {

        }

        @Override
        public void getVideoCall(boolean isOn) {

        }

        @Override
        public void getUpdateLocation(boolean isOn) {

        }

        @Override
        public void getSchoolTurnOff3G(boolean isOn) {

        }

        @Override
        public void getOtherTurnOff3G(boolean isOn) {

        }

        @Override
        public void getBanTime(ArrayList<BanTime> list) {

        }

        @Override
        public void getSleepMode(boolean isOn) {

        }

        @Override
        public void getNewFriendApproval(boolean isOn) {
            switchApproval.setChecked(isOn);
        }

        @Override
        public void getBanSchoolActive(boolean isOn) {

        }

        @Override
        public void getBanHolidayActive(boolean isOn) {

        }

        @Override
        public void getBanOtherActive(boolean isOn) {

        }

        @Override
        public void getWatchDeviceIds(ArrayList<String> ids) {

        }

        @Override
        public void getWatchDeviceProductNames(ArrayList<String> productNames) {

        }

        @Override
        public void getPowerSaveMain(long time) {

        }

        @Override
        public void getPowerSaveGame(long time) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_child_friend);

        // mChild is set only when the extras contain the Child.TAG key; otherwise it stays null.
        if (getIntent().getExtras() != null)
            if(getIntent().getExtras().containsKey(Child.TAG))
                mChild = getIntent().getExtras().getParcelable(Child.TAG);

        initToolbar(getResources().getString(R.string.title_setting_child_friend));
        initView();
        // Registration comes after initView, so both switches exist by the time any setting value
        // is delivered.
        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the component from calling into this
        // activity's views once it is gone.
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        super.onDestroy();
    }

    private void initView(){
        rlChildFriend = findViewById(R.id.rl_child_friend);
        rlChildFriend.setOnClickListener(this);
        imgFriendList = findViewById(R.id.img_child_friend);
        imgFriendList.setOnClickListener(this);
        switchAllow = findViewById(R.id.switch_allow_friend);
        // With the check-change listener cleared, neither a user toggle nor a setChecked from the
        // callback does anything by itself. Only the click listener on the next line reaches the
        // server.
        switchAllow.setOnCheckedChangeListener(null);
        switchAllow.setOnClickListener(this);
        switchApproval = findViewById(R.id.switch_friend_approval);
        switchApproval.setOnCheckedChangeListener(null);
        switchApproval.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The row and the image both lead to the same friend list screen, carrying the Child
            // under Child.TAG.
            case R.id.rl_child_friend:
            case R.id.img_child_friend:
                Bundle bundle = new Bundle();
                bundle.putParcelable(Child.TAG, mChild);
                startActivity(new Intent().setClass(this, ChildFriendListActivity.class).putExtras(bundle));
                break;

            case R.id.switch_allow_friend:
            case R.id.switch_friend_approval:
                // A switch click is handled after the switch has toggled, so isChecked already
                // gives the new state. Both flags are always sent together. For example, with
                // allow on and approval off, tapping approval sends (true, true).
                ApiChildCallback.getInstance().putUpdateChildFriendSetting(this, mChild.child._id, switchAllow.isChecked(), switchApproval.isChecked());
                break;
        }
    }
}
