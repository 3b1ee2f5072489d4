/*
 * Shows a watch's settings screen for one child: each row shows the current state of a setting and
 * opens that setting's own screen when tapped. Setting values arrive through
 * watchSettingUpdateCallback, which is registered on the parent's watchSettingComponent in
 * onCreate and removed in onDestroy, while the parent listens for the child only between onResume
 * and onPause. For sleep mode and do-not-disturb, an enabled flag is not shown directly: it sends
 * a server request, and mApiCallback turns the reply into period text. mChild comes only from a
 * Child extra, while the parent's child can also come from a User extra, so the two can differ.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.TimeDateFormat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchSettingActivity extends WatchSettingBasicActivity implements View.OnClickListener {
    public static final String TAG = WatchSettingActivity.class.getSimpleName();

    //View
    private RelativeLayout rlPowerSaving;
    private ImageView imgArrowDisturb,imgRoaming;
    private TextView tvHibernation, tvDisturb, tvVideoCall,tvWifi;
    /**
     * Both hints are filled by watchSettingUpdateCallback through String.format; initView decides
     * once whether the game hint is visible.
     */
    private TextView tvPowerSavingGameHint, tvPowerSavingMainHint;

    //Obj
    private Child mChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first because it sets the parent's child and hands this intent to
        // watchSettingComponent, and the callbacks and onClick below rely on child.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_setting);
        initToolbar(getResources().getString(R.string.title_watch_setting));
        if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey(Child.TAG)){
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }
        // The views are looked up before the callback is registered, so the view fields the
        // callback writes are already set.
        initView();

        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }

    @Override
    protected void onDestroy() {
        // This removes the exact callback instance added in onCreate, so each add is matched by
        // one remove.
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        super.onDestroy();
    }

    private void initView() {
        tvPowerSavingGameHint = findViewById(R.id.tv_power_saving_game_hint);
        tvPowerSavingMainHint = findViewById(R.id.tv_power_saving_main_hint);

        tvHibernation = findViewById(R.id.tv_hibernation);
        tvHibernation.setOnClickListener(this);

        tvDisturb = findViewById(R.id.tv_disturb);
        imgArrowDisturb = findViewById(R.id.img_arrow_disturb);
        imgArrowDisturb.setOnClickListener(this);

        tvWifi = findViewById(R.id.tv_wifi);
        // Wi-Fi always shows the off label, because no callback in this activity writes to tvWifi.
        tvWifi.setText(getResources().getString(R.string.message_list_notification_off));
        tvWifi.setOnClickListener(this);
        tvVideoCall = findViewById(R.id.tv_video_call);
        tvVideoCall.setOnClickListener(this);
        rlPowerSaving = findViewById(R.id.rl_power_saving);
        rlPowerSaving.setOnClickListener(this);
        imgRoaming = findViewById(R.id.img_roaming);
        imgRoaming.setOnClickListener(this);

        // The game hint depends only on mChild, so a screen opened with a User extra always hides
        // it, even though the parent's child is set.
        if(mChild != null && mChild.relation != -1)
            tvPowerSavingGameHint.setVisibility(View.VISIBLE);
        else
            tvPowerSavingGameHint.setVisibility(View.GONE);
    }

    /**
     * Turns setting values into row text; only the power-saving, product-name, disturb, video-call
     * and sleep-mode methods act.
     */
    private final WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getPowerSaveGame(long applicationNum) {
            tvPowerSavingGameHint.setText(String.format(getResources().getString(R.string.watch_power_saving_game_hint), applicationNum));
        }

        @Override
        public void getPowerSaveMain(long usedAverageTime) {
            tvPowerSavingMainHint.setText(String.format(getResources().getString(R.string.watch_power_saving_main_hint), usedAverageTime));
        }

        @Override
        public void getWatchDeviceProductNames(ArrayList<String> productNames) {
            // Only the first product name is checked. Any non-null first name hides the main hint,
            // and nothing in this activity shows that hint again.
            if(productNames.get(0)!= null) {
                tvPowerSavingMainHint.setVisibility(View.GONE);
            }
        }

        @Override
        public void getDisturb(boolean enable) {
            // Enabled do-not-disturb asks the server for its periods, and the reply fills
            // tvDisturb in the type GET_CHILD_DISTURB_TIME branch of mApiCallback.
            if(enable)
                ApiChildCallback.getInstance().getChildDisturbTime(WatchSettingActivity.this, child.child._id, mApiCallback);
            else
                tvDisturb.setText(getResources().getString(R.string.message_list_notification_off));
        }

        @Override
        public void getVideoCall(boolean enable) {
            tvVideoCall.setText(enable ? getResources().getString(R.string.message_list_notification_on) :
                    getResources().getString(R.string.message_list_notification_off));
        }

        @Override
        public void getSleepMode(boolean enable) {
            // Enabled sleep mode asks the server for the sleep period, and the reply fills
            // tvHibernation in the type GET_CHILD_WATCH_SETTING branch of mApiCallback. The
            // parent's child is used, which a User extra fills too, and the listener calling this
            // runs only when it is set.
            if(enable)
                ApiChildCallback.getInstance().getChildWatchSetting(WatchSettingActivity.this, child.child._id, mApiCallback);
            else
                tvHibernation.setText(getResources().getString(R.string.message_list_notification_off));
        }

        // The settings from here on have no view in this activity, so their updates are ignored.
        @Override
        public void getUpdateLocation(boolean b) {

        }

        @Override
        public void getAllowAddDeleteFriends(boolean b) {

        }

        @Override
        public void getAllowToModifyPhoneBook(boolean b) {

        }

        @Override
        public void getBanTime(ArrayList<BanTime> list) {

        }

        @Override
        public void getBanHolidayActive(boolean b) {

        }

        @Override
        public void getBanSchoolActive(boolean b) {

        }

        @Override
        public void getBanOtherActive(boolean b) {

        }

        @Override
        public void getIncomingCallRestriction(boolean b) {

        }

        @Override
        public void getOutgoingCallRestriction(boolean b) {

        }

        @Override
        public void getForwardAllSMS(boolean b) {

        }

        @Override
        public void getNewFriendApproval(boolean b) {

        }

        @Override
        public void getUse3G(boolean b) {

        }

        @Override
        public void getSchoolTurnOff3G(boolean b) {

        }

        @Override
        public void getOtherTurnOff3G(boolean b) {

        }

        @Override
        public void getWatchDeviceIds(ArrayList<String> list) {

        }

        @Override
        public void getLocation(double v, double v1) {

        }

        @Override
        public void getWatchPower(long l) {

        }

        @Override
        public void getSmsRestrictions(boolean b) {

        }

        @Override
        public void getDataRoaming(boolean b) {

        }

        @Override
        public void getVoiceRoaming(boolean b) {

        }

        @Override
        public void getWatchStorage(long l, long l1, long l2, long l3) {

        }
    };

    @Override
    public void onClick(View view) {
        // Each row opens its screen for mChild, or for the parent's child when a User extra left
        // mChild null; tv_wifi has none and does nothing on click.
        Bundle bundle = new Bundle();
        bundle.putParcelable(Child.TAG, mChild != null ? mChild : child);

        if(view.getId() == R.id.rl_power_saving)
            startActivity(new Intent().setClass(this, PowerSavingActivity.class).putExtras(bundle));
        else if(view.getId() == R.id.tv_hibernation)
            startActivity(new Intent().setClass(this, WatchHibernationActivity.class).putExtras(bundle));
        else if(view.getId() == R.id.img_arrow_disturb)
            startActivity(new Intent().setClass(this, WatchDisturbActivity.class).putExtras(bundle));
        else if(view.getId() == R.id.tv_video_call)
            startActivity(new Intent().setClass(this, VideoCallSettingActivity.class).putExtras(bundle));
        else if(view.getId() == R.id.img_roaming)
            startActivity(new Intent().setClass(this, RoamingSettingActivity.class).putExtras(bundle));
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int type, Object object) {
            // Every reply handled here is cast to JSONObject, and a reply of any other type throws
            // ClassCastException.
            JSONObject response = (JSONObject) object;
            // Nothing changes unless the reply carries success set to true; a reply without the
            // flag or with false leaves the rows as they were.
            if (response.has("success")) {
                if (response.optBoolean("success")) {
                    switch (type) {
                        // watch setting (sleep time)
                        case ApiConstant.GET_CHILD_WATCH_SETTING:
                            // time starts empty, so the row shows exactly the getContinueTime text
                            // for the sleep period. Its startTime and endTime are each read as 0
                            // when missing.
                            String time = "";

                            JSONObject jsonSleep = response.optJSONObject("sleepTime");
                            time = time + TimeDateFormat.getContinueTime(jsonSleep.optLong("startTime", 0), jsonSleep.optLong("endTime", 0));
                            tvHibernation.setText(time);
                            break;
                        // watch disturb periods
                        case ApiConstant.GET_CHILD_DISTURB_TIME:
                            // Each period is appended followed by ", ". Two periods A and B give
                            // "A, B, ", and an empty array leaves the row blank.
                            JSONArray array = response.optJSONArray("disturbs");

                            String disturbTime = "";
                            for (int index = 0; index < array.length(); index++) {
                                JSONObject content = array.optJSONObject(index);
                                disturbTime = disturbTime + TimeDateFormat.getContinueTime(content.optLong("startTime", 0), content.optLong("endTime", 0)) + ", ";
                            }
                            tvDisturb.setText(disturbTime);
                            break;
                    }
                }
            }
        }

        // Failures are ignored, so the disturb and sleep rows keep whatever text they had before.
        @Override
        public void onFailure(int type, Object error, Context con) {
        }
    };

}
