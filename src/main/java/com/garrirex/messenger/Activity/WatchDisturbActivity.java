/*
 * Manages a child's watch disturb periods: an on/off switch plus a list of start/end time slots
 * that can be added, edited and deleted. When the shared watchSettingComponent reports getDisturb,
 * the switch is set and, if it is on, the slots are fetched. The GET_CHILD_DISTURB_TIME reply
 * rebuilds list and hands it to DisturbListAdapter. Adding and editing both open
 * SelectTimeActivity with startActivityForResult, and onActivityResult posts or puts the chosen
 * times. After each successful add, edit or delete the slots are fetched again, so the list is
 * rebuilt from the server reply rather than edited in place.
 */
package com.garrirex.messenger.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.DisturbListAdapter;
import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchDisturbActivity extends WatchSettingBasicActivity implements View.OnClickListener {

    public static final String TAG = WatchDisturbActivity.class.getSimpleName();
    private Child mChild;
    private SwitchCompat switchCompat;
    private RecyclerView recyclerView;
    private DisturbListAdapter mAdapter;
    /**
     * Request codes that tell onActivityResult whether the picked times belong to a new slot or to
     * the slot at selectPosition.
     */
    private final int REQUEST_NEW_DISTURB_TIME = 1000, REQUEST_UPDATE_DISTURB_TIME = 1001;

    /**
     * One map per slot with keys "id" (String), "start_time" and "end_time" (Long). Indexes match
     * adapter positions, which is why a row's position tag can index into it.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<>();
    /**
     * Position of the row whose arrow was tapped. onClick stores it and onActivityResult reads it
     * back to find the slot id, so it must hold between opening the picker and receiving its
     * result.
     */
    private int selectPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_disturb);

        if (getIntent().getExtras().containsKey(Child.TAG)) {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }

        initToolbar(getResources().getString(R.string.title_disturb), null, R.drawable.new_icon_add);

        initView();
        // Registered after initView, because getDisturb writes to switchCompat and recyclerView.
        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }


    private final WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getDisturb(boolean isActive) {
            // When active, the list is fetched and made visible once it loads (case
            // GET_CHILD_DISTURB_TIME). When inactive, it is only hidden and the old rows stay in
            // the adapter.
            switchCompat.setChecked(isActive);
            if (isActive) {
                ApiChildCallback.getInstance().getChildDisturbTime(WatchDisturbActivity.this, mChild.child._id, mApiCallback);
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }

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
        public void getBanHolidayActive(boolean isActive) {

        }

        @Override
        public void getBanOtherActive(boolean isActive) {

        }

        @Override
        public void getBanSchoolActive(boolean isActive) {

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
        // Unregistered before super.onDestroy so the shared component no longer calls into this
        // activity's views or starts fetches for it.
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        super.onDestroy();
    }

    private void initView() {

        // The toolbar add button numbers the new slot one past the current row count. With 2 rows,
        // the picker title is the schedule string followed by " 3".
        setImgRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();

                bundle.putString("title", getResources().getString(R.string.watch_disturb_schedule_constant) + " " + Integer.toString(mAdapter.getItemCount() + 1));
                startActivityForResult(new Intent().setClass(WatchDisturbActivity.this, SelectTimeActivity.class).putExtras(bundle), REQUEST_NEW_DISTURB_TIME);

            }
        });

        switchCompat = findViewById(R.id.switch_disturb);
        // Only a user tap reaches onClick; setChecked from getDisturb changes the switch without
        // sending an update.
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        // onClick also handles row views: it reads an int position from an arrow's tag and a
        // String slot id from a delete view's tag.
        mAdapter = new DisturbListAdapter(this, this);
        recyclerView.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View view) {

        Bundle bundle = new Bundle();

        switch (view.getId()) {
            case R.id.switch_disturb:
                // Sends the state the tap left the switch in.
                ApiChildCallback.getInstance().putUpdateChildDisturbActive(this, mChild.child._id, switchCompat.isChecked());
                break;
            case R.id.img_arrow_disturb_time:
                selectPosition = (int) view.getTag();
                // The title number is the position plus one, so position 0 gives the schedule
                // string followed by " 1". The slot's current times are passed so the picker opens
                // on them.
                bundle.putString("title", getResources().getString(R.string.watch_disturb_schedule_constant) + " " + Integer.toString(selectPosition + 1));
                // The casts hold because case GET_CHILD_DISTURB_TIME stores optLong results, which
                // box to Long.
                bundle.putLong("start_time", (Long) list.get(selectPosition).get("start_time"));
                bundle.putLong("end_time", (Long) list.get(selectPosition).get("end_time"));
                startActivityForResult(new Intent().setClass(WatchDisturbActivity.this, SelectTimeActivity.class).putExtras(bundle), REQUEST_UPDATE_DISTURB_TIME);
                break;
            case R.id.img_disturb_delete:
                //delete disturb
                String id = (String) view.getTag();
                // On success, the DELETE_CHILD_DISTURB_TIME case fetches the slots again, and that
                // reply removes the row.
                ApiChildCallback.getInstance().deleteChildDisturbTime(this, id, mApiCallback);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker changes nothing. Missing time extras default to 0.
        if (resultCode == Activity.RESULT_OK) {
            //get start_time and end_time
            long start_time = data.getExtras().getLong("start_time", 0);
            long end_time = data.getExtras().getLong("end_time", 0);

            switch (requestCode) {
                case REQUEST_NEW_DISTURB_TIME:
                    //add new disturb
                    ApiChildCallback.getInstance().postAddNewDisturbTime(this, mChild.child._id, start_time, end_time, mApiCallback);

                    break;
                case REQUEST_UPDATE_DISTURB_TIME:
                    //update disturb
                    ApiChildCallback.getInstance().putUpdateChildDisturbTime(this, (String) list.get(selectPosition).get("id"), start_time, end_time, mApiCallback);
                    break;
            }


        }
    }

    /**
     * Acts only on replies whose "success" is present and true; any other reply leaves the screen
     * as it is.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object object) {
            JSONObject jObj = (JSONObject) object;
            if (jObj.has("success")) {
                if (jObj.optBoolean("success", false)) {
                    switch (requestCode) {
                        // a disturb setting was changed, added or deleted
                        case ApiConstant.POST_CHILD_NEW_DISTURB_TIME:
                        // These four cases share one action: fetch the slots again, so the screen
                        // reflects the server after any change.
                        case ApiConstant.PUT_UPDATE_CHILD_DISTURB_TIME:
                        case ApiConstant.PUT_UPDATE_CHILD_DISTURB_ACTIVE:
                        case ApiConstant.DELETE_CHILD_DISTURB_TIME:
                            //update list view
                            ApiChildCallback.getInstance().getChildDisturbTime(WatchDisturbActivity.this, mChild.child._id, mApiCallback);
                            break;
                        // all disturb times loaded
                        case ApiConstant.GET_CHILD_DISTURB_TIME:
                            //update list disturb
                            JSONArray jarray = jObj.optJSONArray("disturbs");
                            // Cleared before refilling so rows the server no longer returns
                            // disappear. The view is made visible here because getDisturb(false)
                            // hides it. A null or missing "disturbs" array leaves the list empty.
                            list.clear();
                            recyclerView.setVisibility(View.VISIBLE);
                            for (int i = 0; jarray != null && i < jarray.length(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                // Missing fields default to "" for the id and 0 for the times, so
                                // every map has all three keys and the Long casts in onClick hold.
                                map.put("id", jarray.optJSONObject(i).optString("_id", ""));
                                map.put("start_time", jarray.optJSONObject(i).optLong("startTime", 0));
                                map.put("end_time", jarray.optJSONObject(i).optLong("endTime", 0));
                                list.add(map);
                            }

                            // The adapter is refreshed only after the loop, once list holds every
                            // slot from this reply.
                            mAdapter.setData(list);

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
