/*
 * Shows and edits the sleep setting of a child's watch: an on/off switch and one start–end time
 * range. When the shared watchSettingComponent reports getSleepMode, the switch is set and the
 * time row is shown or hidden; when the setting is on, the stored range is also fetched. startTime
 * and endTime are shared by three steps. The picker opens on the stored values, its result is sent
 * to the server, and each successful GET or PUT reply overwrites them and refreshes
 * tvHibernationTime.
 */
package com.garrirex.messenger.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.TimeDateFormat;

import java.util.ArrayList;

import org.json.JSONObject;

public class WatchHibernationActivity extends WatchSettingBasicActivity implements View.OnClickListener {

    public static final String TAG = WatchSettingActivity.class.getSimpleName();
    private Child mChild;
    private SwitchCompat switchCompat;

    private LinearLayout llHibernationTime;
    private ImageView imgArrow;
    private TextView tvHibernationTime;

    /**
     * Request code matched in onActivityResult to recognise the sleep-time picker's result.
     */
    private final int REQUEST_UPDATE_HIBERNATION_TIME = 1000;

    /**
     * The current range. Both are 0 until the first reply arrives, so a picker opened before then
     * starts at 0 for both.
     */
    private long startTime = 0, endTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_hibernation);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Child.TAG)) {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }

        initToolbar(getResources().getString(R.string.title_watch_hibernation));

        initView();
        // Registered after initView, because getSleepMode writes to switchCompat and
        // llHibernationTime.
        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }


    private final WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getSleepMode(boolean isActive) {
            switchCompat.setChecked(isActive);
            // The row is shown before the fetch so its text can fill in when the reply arrives.
            // When the setting is off, the row is hidden but tvHibernationTime keeps the last
            // range.
            if (isActive) {
                llHibernationTime.setVisibility(View.VISIBLE);
                ApiChildCallback.getInstance().getChildSleepTime(WatchHibernationActivity.this, mChild.child._id, mApiCallback);
            } else {
                llHibernationTime.setVisibility(View.GONE);
            }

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
        public void getDisturb(boolean isActive) {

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
        public void getVoiceRoaming(boolean isActive) {

        }

        @Override
        public void getWatchStorage(long inPhoneUsed, long inSDCardUsed, long total, long free) {

        }

        @Override
        public void getUpdateLocation(boolean isActive) {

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


        @Override
        public void getLocation(double latitude, double longitude) {

        }

        @Override
        public void getVideoCall(boolean on) {

        }

        @Override
        public void getUse3G(boolean on) {

        }
    };


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the shared component stops calling into this
        // activity once it is gone.
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        super.onDestroy();
    }

    private void initView() {

        llHibernationTime = findViewById(R.id.ll_hibernation_time);
        switchCompat = findViewById(R.id.switch_hibernation);
        // Only a user tap reaches onClick; setChecked from getSleepMode changes the switch without
        // sending an update.
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setOnClickListener(this);

        imgArrow = findViewById(R.id.img_arrow_hibernation_time);
        imgArrow.setOnClickListener(this);
        tvHibernationTime = findViewById(R.id.tv_hibernation_time);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_hibernation:
                //change
                ApiChildCallback.getInstance().putUpdateChildSleepTime(this, mChild.child._id, switchCompat.isChecked(), -1, -1, mApiCallback);
                break;
            case R.id.img_arrow_hibernation_time:
                Bundle bundle = new Bundle();
                // The picker opens on the stored range, which is 0 and 0 if nothing has loaded
                // yet.
                bundle.putLong("start_time", startTime);
                bundle.putLong("end_time", endTime);
                bundle.putString("title", getResources().getString(R.string.watch_hibernation_time_constant));
                startActivityForResult(new Intent().setClass(this, SelectTimeActivity.class).putExtras(bundle), REQUEST_UPDATE_HIBERNATION_TIME);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_UPDATE_HIBERNATION_TIME:
                    //get the time selected and update
                    startTime = data.getExtras().getLong("start_time", 0);
                    endTime = data.getExtras().getLong("end_time", 0);
                    ApiChildCallback.getInstance().putUpdateChildSleepTime(this, mChild.child._id, true, startTime, endTime, mApiCallback);
                    break;
            }
        }
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object object) {
            JSONObject jObj = (JSONObject) object;
            // Only replies with "success" present and true update the range. Other replies leave
            // the fields and text unchanged.
            if (jObj.has("success")) {
                if (jObj.optBoolean("success", false)) {
                    switch (requestCode) {
                        // sleep time loaded or updated
                        case ApiConstant.GET_CHILD_SLEEP_TIME:
                        case ApiConstant.PUT_UPDATE_CHILD_SLEEP_TIME:
                            // GET and PUT replies are read the same way: startTime and endTime at
                            // the top level of the reply, with 0 for a missing field. The display
                            // is then rebuilt from both values.
                            startTime = jObj.optLong("startTime", 0);
                            endTime = jObj.optLong("endTime", 0);
                            tvHibernationTime.setText(TimeDateFormat.getContinueTime(startTime, endTime));
                            break;
                    }
                }
            }

        }

        @Override
        public void onFailure(int requestCode, Object object, Context context) {

        }
    };
}
