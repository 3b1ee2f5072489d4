/*
 * Lets the user set two watch power-saving percentages for a child, one for the game setting and
 * one for the main mode, through a single shared picker panel. The labels are filled by the watch
 * settings callback, which is registered in onCreate and removed in onDestroy. The picker is
 * seeded from the settings component's stored values and moves in steps of 5 percent. The type
 * field records which setting the open panel is editing: showTimePicker sets it, and the Done
 * click reads it to decide which slot of the update request gets the value.
 */
package com.garrirex.messenger.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.CustomPercentPicker;

import java.util.ArrayList;

public class PowerSavingActivity extends WatchSettingBasicActivity implements View.OnClickListener{

    public static final String TAG=PowerSavingActivity.class.getSimpleName();

    private TextView tvPowerSaving, tvDisableGame, tvTimePickerDone, tvPowerSavingHint, tvPowerSavingDisableGameHint;
    private LinearLayout llTimePicker;
    private CustomPercentPicker percentPicker;
    private ImageButton imgBtnLeft,imgBtnRight;
    private RelativeLayout rlPowerSaving, rlDisableGame;

    /**
     * Child read from the launching intent. When it is absent, Done sends no update and the game
     * row stays hidden.
     */
    private Child mChild;

    private final int POWER_SAVING_GAME=100, POWER_SAVING_MAIN=101;
    /**
     * Setting the open picker panel edits. It starts as game and is overwritten by every
     * showTimePicker call.
     */
    private int type=POWER_SAVING_GAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_saving);
        initToolbar(getResources().getString(R.string.title_power_saving));

        if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey(Child.TAG))
            mChild=getIntent().getExtras().getParcelable(Child.TAG);

        initView();

        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }

    @Override
    protected void onDestroy() {
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        super.onDestroy();
    }

    private void initView() {
        rlDisableGame=findViewById(R.id.rl_disable_game);
        tvPowerSavingDisableGameHint=findViewById(R.id.tv_power_saving_disable_game_hint);
        tvDisableGame=findViewById(R.id.tv_disable_game);
        tvDisableGame.setOnClickListener(this);
        rlPowerSaving=findViewById(R.id.rl_power_saving_mode);
        tvPowerSaving=findViewById(R.id.tv_power_saving_mode);
        tvPowerSavingHint=findViewById(R.id.tv_power_saving_hint);
        tvPowerSaving.setOnClickListener(this);

        imgBtnLeft=findViewById(R.id.img_left);
        imgBtnLeft.setOnClickListener(this);
        imgBtnRight=findViewById(R.id.img_right);
        imgBtnRight.setOnClickListener(this);

        llTimePicker=findViewById(R.id.ll_time_picker);
        llTimePicker.setVisibility(View.INVISIBLE);
        tvTimePickerDone=findViewById(R.id.tv_done);
        tvTimePickerDone.setOnClickListener(this);
        percentPicker=findViewById(R.id.custom_picker);

        // The game row and its hint appear only when a child is present and its relation is not
        // -1. showTimePicker also checks this row's visibility to decide whether the left arrow
        // can lead back to the game setting.
        if(mChild==null||mChild.relation==-1){
            rlDisableGame.setVisibility(View.GONE);
            tvPowerSavingDisableGameHint.setVisibility(View.GONE);
        }else{
            rlDisableGame.setVisibility(View.VISIBLE);
            tvPowerSavingDisableGameHint.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_disable_game:
                // The picker holds one step per 5 percent, so a stored value of 35 becomes picker
                // value 7. A stored 37 also lands on 7, because the cast drops the fraction.
                percentPicker.setValue((int)(watchSettingComponent.powerSaveGame/5));
                showTimePicker(POWER_SAVING_GAME);
                break;
            case R.id.tv_power_saving_mode:
                percentPicker.setValue((int)(watchSettingComponent.powerSaveMain/5));
                showTimePicker(POWER_SAVING_MAIN);
                break;
            case R.id.tv_done:

                // Done posts only the setting being edited. Picker value 7 sends 7*5=35 in that
                // setting's slot and -1L in the other slot. With no child nothing is sent, but the
                // panel still closes.
                if(mChild!=null) switch (type){
                    case POWER_SAVING_GAME:
                        long percentGame=percentPicker.getValue()*5;
                        ApiChildCallback.getInstance().putUpdateChildWatchPowerSavingSetting(PowerSavingActivity.this, mChild.child._id, percentGame, -1L);
                        break;
                    case POWER_SAVING_MAIN:
                        long percentMain=percentPicker.getValue()*5;
                        ApiChildCallback.getInstance().putUpdateChildWatchPowerSavingSetting(PowerSavingActivity.this, mChild.child._id, -1L, percentMain);
                        break;
                }

                llTimePicker.setVisibility(View.INVISIBLE);
                break;
            // The arrows switch the open panel between the two settings, reseeding the picker from
            // the stored value each time, the same as tapping the row labels.
            case R.id.img_left:
                percentPicker.setValue((int)(watchSettingComponent.powerSaveGame/5));
                showTimePicker(POWER_SAVING_GAME);
                break;
            case R.id.img_right:
                percentPicker.setValue((int)(watchSettingComponent.powerSaveMain/5));
                showTimePicker(POWER_SAVING_MAIN);
                break;
        }
    }

    /**
     * Stores the type before showing the panel, because the Done branch depends on it. The left
     * arrow is hidden while editing game and the right arrow while editing main. On main the left
     * arrow shows only if the game row is visible, so a user without that row cannot reach the
     * game setting.
     */
    private void showTimePicker(int type){
        this.type=type;
        llTimePicker.setVisibility(View.VISIBLE);

        if(type==POWER_SAVING_GAME){
            imgBtnLeft.setVisibility(View.INVISIBLE);
            imgBtnRight.setVisibility(View.VISIBLE);
        }else if(type==POWER_SAVING_MAIN){
            imgBtnLeft.setVisibility(rlDisableGame.getVisibility()==View.VISIBLE?View.VISIBLE:View.INVISIBLE);
            imgBtnRight.setVisibility(View.INVISIBLE);
        }
    }

    private final WatchSettingUpdateCallback watchSettingUpdateCallback=new WatchSettingUpdateCallback() {
        @Override
        public void getWatchDeviceProductNames(ArrayList<String> names) {
            // Hides the power saving row and its hint when the first product name is non-null. An
            // empty list would throw here, so the callback needs at least one entry.
            if(names.get(0)!=null){
                rlPowerSaving.setVisibility(View.GONE);
                tvPowerSavingHint.setVisibility(View.GONE);
            }
        }

        @Override
        public void getBanTime(ArrayList<BanTime> banTimeArrayList) {

        }

        @Override
        public void getDisturb(boolean isDisturb) {

        }

        @Override
        public void getIncomingCallRestriction(boolean isIncoming) {

        }

        @Override
        public void getOutgoingCallRestriction(boolean isOutgoing) {

        }

        @Override
        public void getSmsRestrictions(boolean isSms) {

        }

        @Override
        public void getVideoCall(boolean isVideoCall) {

        }

        @Override
        public void getUse3G(boolean isUse3G) {

        }

        @Override
        public void getOtherTurnOff3G(boolean isOtherTurnOff3G) {

        }

        @Override
        public void getSchoolTurnOff3G(boolean isSchoolTurnOff3G) {

        }

        @Override
        public void getAllowToModifyPhoneBook(boolean isAllow) {

        }

        @Override
        public void getNewFriendApproval(boolean isApproval) {

        }

        @Override
        public void getAllowAddDeleteFriends(boolean isAllow) {

        }

        @Override
        public void getDataRoaming(boolean isData) {

        }

        @Override
        public void getVoiceRoaming(boolean isVoice) {

        }

        @Override
        public void getForwardAllSMS(boolean isForward) {

        }

        @Override
        public void getPowerSaveGame(long value) {
            // Shows the reported percentage with a percent sign, so 35 becomes "35%". The picker
            // is seeded from the settings component, not from this text.
            tvDisableGame.setText(Long.toString(value)+"%");
        }

        @Override
        public void getPowerSaveMain(long value) {
            tvPowerSaving.setText(Long.toString(value)+"%");
        }

        @Override
        public void getWatchDeviceIds(ArrayList<String> ids) {

        }

        @Override
        public void getWatchStorage(long wifiTotal, long wifiUsed, long MobileTotal, long MobileUsed) {

        }

        @Override
        public void getUpdateLocation(boolean isTrue) {

        }

        @Override
        public void getLocation(double lat, double lng) {

        }

        @Override
        public void getWatchPower(long power) {

        }

        @Override
        public void getSleepMode(boolean isTrue) {

        }

        @Override
        public void getBanSchoolActive(boolean isTrue) {

        }

        @Override
        public void getBanHolidayActive(boolean isTrue) {

        }

        @Override
        public void getBanOtherActive(boolean isTrue) {

        }
    };
}
