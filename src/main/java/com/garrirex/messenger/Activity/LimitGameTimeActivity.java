/*
 * Lets the user view and change one child's game-time limit in minutes and turn it on or off. On
 * creation it asks the server for the current setting of the child whose ID comes under Child.TAG.
 * The switch and the minutes label then send updates. Each reply, whether a read or an update,
 * runs through one callback branch that copies the minutes and the active flag into fields and
 * views. gameMin and gameActive hold the last values the server confirmed, and each update pairs
 * the changed value with the other confirmed one.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garrirex.messenger.Api.ApiTimeRestriction;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;

import org.json.JSONObject;

public class LimitGameTimeActivity extends ToolbarActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public static final String TAG = LimitGameTimeActivity.class.getSimpleName();

    /**
     * Request code that onActivityResult matches to recognise the minute picker's result.
     */
    private final int REQUEST_SELECT_MIN = 1000;

    private SwitchCompat switchCompat;
    private TextView tvGameTime;

    /**
     * Stays empty unless onCreate finds Child.TAG in the extras.
     */
    private String childID = "";
    /**
     * Last minutes value the server confirmed; it is sent with every switch toggle so that a
     * toggle keeps the current limit.
     */
    private int gameMin = 0;
    /**
     * Last on/off state the server confirmed; showConfirmedState rolls the switch back to it.
     */
    private boolean gameActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit_game_time);
        initToolbar(getResources().getString(R.string.title_limit_game_time));

        initView();

        // Without the key no request is sent, and the screen keeps 0 minutes with the switch off.
        if(getIntent().getExtras().containsKey(Child.TAG)) {
            childID = getIntent().getExtras().getString(Child.TAG);
            ApiTimeRestriction.getInstance().getBanGameTime(this, childID, mApiCallback);
        }
    }

    /**
     * Detaches the listener while moving the switch back, because setChecked on a switch with a
     * listener calls onCheckedChanged and would send another update.
     */
    private void showConfirmedState() {
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(gameActive);
        switchCompat.setOnCheckedChangeListener(this);
    }

    private void initView() {
        switchCompat = findViewById(R.id.switch_icon);
        switchCompat.setOnCheckedChangeListener(this);

        tvGameTime = findViewById(R.id.tv_limit_time);
        tvGameTime.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // gameActive itself changes only in the reply handler. Example: with gameMin 30, turning
        // the switch on sends active true with 30 minutes.
        ApiTimeRestriction.getInstance().putUpdateGameTime(this, childID, isChecked, gameMin, mApiCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_limit_time:
                Bundle bundle = new Bundle();
                // The picker gets the current minutes under "min", and onActivityResult reads the
                // choice back under the same key.
                bundle.putInt("min", gameMin);
                startActivityForResult(new Intent().setClass(LimitGameTimeActivity.this, SelectMinActivity.class).putExtras(bundle), REQUEST_SELECT_MIN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_MIN:
                    // The picked minutes go only to the server. gameMin and the label change only
                    // when the PUT_UPDATE_CHILD_GAME_TIME response arrives, so a failed update
                    // leaves the old value on screen.
                    ApiTimeRestriction.getInstance().putUpdateGameTime(this, childID, gameActive, data.getIntExtra("min", 0), mApiCallback);
                    break;
            }
        }
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject jsonObject = (JSONObject) response;
            switch (requestCode) {
                // GET_RESTRICTION_GAME_TIME: ban game time, PUT_UPDATE_CHILD_GAME_TIME: update game
                // time
                case ApiConstant.GET_RESTRICTION_GAME_TIME:
                case ApiConstant.PUT_UPDATE_CHILD_GAME_TIME:
                    // On a missing or false "success" flag the switch returns to the last
                    // confirmed state. A missing
                    // "minutes" or "active" field in a successful reply resets the screen to 0
                    // minutes and off.
                    if(jsonObject.has("success") && jsonObject.optBoolean("success", false)) {
                        gameMin = jsonObject.optInt("minutes", 0);
                        // Example: "minutes" 45 in the reply shows "45 min".
                        tvGameTime.setText(String.format("%d min", gameMin));
                        gameActive = jsonObject.optBoolean("active", false);
                        switchCompat.setChecked(gameActive);
                    } else {
                        showConfirmedState();
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Object response, Context context) {
            showConfirmedState();
        }
    };
}
