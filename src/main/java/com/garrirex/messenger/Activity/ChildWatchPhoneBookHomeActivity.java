/*
 * Serves as the home screen for a child's watch phone book. It links to the contact list and, for
 * users who are not the child, shows a modify-permission switch and the incoming and outgoing call
 * restriction values. Those values arrive through a WatchSettingUpdateCallback registered on the
 * inherited watchSettingComponent between onCreate and onDestroy. Tapping a restriction value
 * opens ChildWatchPhoneBookRestrictionActivity with a "type" extra. Toggling the switch sends a
 * partial settings body built by getSettingParams, where -1 leaves a field out.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//Phone Book
public class ChildWatchPhoneBookHomeActivity extends WatchSettingBasicActivity implements View.OnClickListener {
    public static final String TAG = ChildWatchPhoneBookHomeActivity.class.getSimpleName();

    private View vAllowToModifyLine;
    private View vIncomingRestrictionLine;
    private View vOutgoingRestrictionLine;

    private RelativeLayout rlAllowToModify;
    private RelativeLayout rlIncomingRestriction;
    private RelativeLayout rlOutgoingRestriction;

    private TextView tvIncoming;
    private TextView tvOutgoing;

    private RelativeLayout rlOpenPhoneBook;
    private ImageView imgArrowPhoneBook;

    private SwitchCompat switchCompat;

    /**
     * Passed as the "type" extra to tell the restriction screen which direction to edit;
     * startActivity is used, so these are never returned as request codes.
     */
    public static final int REQUEST_INCOMING = 1000;
    public static final int REQUEST_OUTGOING = 1001;

    /**
     * Only the three phone-book methods update views; all other callbacks are empty bodies
     * required by the interface.
     */
    private final WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getAllowToModifyPhoneBook(boolean allowToModifyPhoneBook) {
            switchCompat.setChecked(allowToModifyPhoneBook);
        }

        @Override
        public void getIncomingCallRestriction(boolean incomingCallRestriction) {
            // Shows the flag as the yes or no string instead of a switch; tapping the text opens
            // the editing screen.
            tvIncoming.setText(incomingCallRestriction ? getResources().getString(R.string.yes_constant) : getResources().getString(R.string.no_constant));
        }

        @Override
        public void getOutgoingCallRestriction(boolean outgoingCallRestriction) {
            tvOutgoing.setText(outgoingCallRestriction ? getResources().getString(R.string.yes_constant) : getResources().getString(R.string.no_constant));
        }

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
        public void getForwardAllSMS(boolean forwardAllSMS) {

        }

        @Override
        public void getBanTime(ArrayList<BanTime> schoolBanTime) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_watch_phonebook_home);
        initToolbar(getResources().getString(R.string.title_child_watch_phone_book));
        initView();

        // Registered after initView so switchCompat, tvIncoming and tvOutgoing exist before any
        // value is delivered.
        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so updates stop reaching this activity's views.
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        super.onDestroy();
    }

    private void initView() {
        vAllowToModifyLine = findViewById(R.id.v_allow_to_modify_line);
        vIncomingRestrictionLine = findViewById(R.id.v_incoming_restriction_line);
        vOutgoingRestrictionLine = findViewById(R.id.v_outgoing_restriction_line);
        rlAllowToModify = findViewById(R.id.rl_allow_to_modify);
        rlIncomingRestriction = findViewById(R.id.rl_incoming_restriction);
        rlOutgoingRestriction = findViewById(R.id.rl_outgoing_restriction);

        rlOpenPhoneBook = findViewById(R.id.rl_open_phone_book);
        rlOpenPhoneBook.setOnClickListener(this);
        imgArrowPhoneBook = findViewById(R.id.img_arrow_phone_book);
        imgArrowPhoneBook.setOnClickListener(this);

        switchCompat = findViewById(R.id.switch_allow_to_modify);
        switchCompat.setOnClickListener(this);
        // No checked-change listener, so a value pushed through setChecked sends nothing; only a
        // tap reaches onClick.
        switchCompat.setOnCheckedChangeListener(null);

        tvIncoming = findViewById(R.id.tv_incoming_restriction);
        tvIncoming.setOnClickListener(this);
        tvOutgoing = findViewById(R.id.tv_outgoing_restriction);
        tvOutgoing.setOnClickListener(this);


        // For a child user, the three setting rows and their divider lines are hidden; the
        // phone-book entry stays visible.
        boolean isChild = SharedPreferenceUtils.getUserIsChild(this);

        vAllowToModifyLine.setVisibility(isChild ?View.GONE : View.VISIBLE);
        vIncomingRestrictionLine.setVisibility(isChild ?View.GONE : View.VISIBLE);
        vOutgoingRestrictionLine.setVisibility(isChild ?View.GONE : View.VISIBLE);
        rlAllowToModify.setVisibility(isChild ? View.GONE : View.VISIBLE);
        rlIncomingRestriction.setVisibility(isChild ? View.GONE :View.VISIBLE);
        rlOutgoingRestriction.setVisibility(isChild ? View.GONE :View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            // There is no break here, so a tap on the arrow falls through and opens the contact
            // list exactly like the row.
            case R.id.img_arrow_phone_book:
                //need to open child phone book list

            case R.id.rl_open_phone_book:
                //need to open child phone book list
                bundle.putParcelable(Child.TAG, child);
                startActivity(new Intent().setClass(this, ChildWatchContactListActivity.class).putExtras(bundle));
                break;
            case R.id.tv_incoming_restriction:
                // Both restriction entries pass the child and differ only in the "type" value.
                bundle.putParcelable(Child.TAG, child);
                bundle.putInt("type", REQUEST_INCOMING);
                startActivity(new Intent().setClass(this, ChildWatchPhoneBookRestrictionActivity.class).putExtras(bundle));
                break;
            case R.id.tv_outgoing_restriction:
                bundle.putParcelable(Child.TAG, child);
                bundle.putInt("type", REQUEST_OUTGOING);
                startActivity(new Intent().setClass(this, ChildWatchPhoneBookRestrictionActivity.class).putExtras(bundle));
                break;

            case R.id.switch_allow_to_modify:
                // The switch has already toggled when onClick runs. Passing -1 for the other two
                // fields means only allowToModifyPhoneBook is sent. For example, turning the
                // switch on sends {"allowToModifyPhoneBook":true}.
                ApiChildCallback.getInstance().putUpdateChildPhoneBookSetting(this, child.child._id, getSettingParams(switchCompat.isChecked() ? 1 : 0, -1, -1));
                break;
        }

    }


    //1 ---- ok,     0 ---- cancel,    -1 ---- not do
    public static JSONObject getSettingParams(int allowToModify, int incomingRestriction, int outgoingRestriction) {
        // Each argument becomes a field only when it is not -1: 1 gives true, and any other value,
        // not just 0, gives false. For example, (1, -1, 0) yields
        // {"allowToModifyPhoneBook":true,"outgoingCallRestriction":false}.
        JSONObject jsonBody = new JSONObject();

        if (allowToModify != -1) {
            try {
                if (allowToModify == 1) {
                    jsonBody.put("allowToModifyPhoneBook", true);
                } else {
                    jsonBody.put("allowToModifyPhoneBook", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSONException the body built so far is returned, so the later fields are
                // left out.
                return jsonBody;
            }
        }

        if (incomingRestriction != -1) {
            try {
                if (incomingRestriction == 1) {
                    jsonBody.put("incomingCallRestriction", true);
                } else {
                    jsonBody.put("incomingCallRestriction", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return jsonBody;
            }
        }

        if (outgoingRestriction != -1) {
            try {
                if (outgoingRestriction == 1) {
                    jsonBody.put("outgoingCallRestriction", true);
                } else {
                    jsonBody.put("outgoingCallRestriction", false);
                }
            } catch (JSONException e) {
                // The last field only logs the error and falls through to the same return.
                e.printStackTrace();
            }
        }

        return jsonBody;
    }
}
