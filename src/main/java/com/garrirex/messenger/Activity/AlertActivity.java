/*
 * Shows nine alert lead-time options and checks the one matching the int passed in the "alert"
 * extra. A tap returns the chosen option's code to the caller, under the same "alert" key, with
 * RESULT_OK. Codes are 0 for the at-time row and the powers of two from 1 to 128 for the other
 * rows. onClick and setAlert must keep the same code-to-row mapping.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrirex.messenger.R;

import java.util.ArrayList;

public class AlertActivity extends ToolbarActivity implements View.OnClickListener {

    public static final String TAG = AlertActivity.class.getSimpleName();
    /**
     * One TextView per option; each is both a click target and the place where the checkmark is
     * drawn.
     */
    private TextView tvAlertAtTime, tvAlert5Min, tvAlert15Min, tvAlert30Min, tvAlert1Hour;
    private TextView tvAlert2Hour, tvAlert1Day, tvAlert2Day, tvAlert1Week;
    /**
     * Holds the rows in display order so setAlert can clear every checkmark in one loop; it is
     * filled once in initView.
     */
    private ArrayList<TextView> list = new ArrayList<>();
    /**
     * Current option code; it stays 0 when the caller sends no "alert" extra.
     */
    private int alertTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        initToolbar(getResources().getString(R.string.title_alert));

        // Reads the caller's choice before initView so the first setAlert marks it; a missing key
        // keeps 0, which checks the at-time row.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("alert")) {
            alertTime = getIntent().getExtras().getInt("alert", 0);
        }
        initView();
    }

    private void initView() {
        tvAlertAtTime = findViewById(R.id.tv_alert_at_time);
        tvAlertAtTime.setOnClickListener(this);
        tvAlert5Min = findViewById(R.id.tv_alert_5min);
        tvAlert5Min.setOnClickListener(this);
        tvAlert15Min = findViewById(R.id.tv_alert_15min);
        tvAlert15Min.setOnClickListener(this);
        tvAlert30Min = findViewById(R.id.tv_alert_30min);
        tvAlert30Min.setOnClickListener(this);
        tvAlert1Hour = findViewById(R.id.tv_alert_1hr);
        tvAlert1Hour.setOnClickListener(this);
        tvAlert2Hour = findViewById(R.id.tv_alert_2hr);
        tvAlert2Hour.setOnClickListener(this);
        tvAlert1Day = findViewById(R.id.tv_alert_1day);
        tvAlert1Day.setOnClickListener(this);
        tvAlert2Day = findViewById(R.id.tv_alert_2day);
        tvAlert2Day.setOnClickListener(this);
        tvAlert1Week = findViewById(R.id.tv_alert_1week);
        tvAlert1Week.setOnClickListener(this);

        // The list must be filled before setAlert runs, because setAlert clears only the rows held
        // in this list.
        list.add(tvAlertAtTime);
        list.add(tvAlert5Min);
        list.add(tvAlert15Min);
        list.add(tvAlert30Min);
        list.add(tvAlert1Hour);
        list.add(tvAlert2Hour);
        list.add(tvAlert1Day);
        list.add(tvAlert2Day);
        list.add(tvAlert1Week);

        setAlert();
    }

    private void setAlert() {
        // Clears all compound drawables first so at most one row ends up checked.
        for (TextView textView : list) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        Drawable check = getResources().getDrawable(R.drawable.new_icon_check_blue);
        // A code outside the nine cases leaves every row unchecked; for example, 3 matches no
        // case.
        switch (alertTime) {
            case 0: tvAlertAtTime.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null); break;
            case 1: tvAlert5Min.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null); break;
            case 2: tvAlert15Min.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null); break;
            case 4: tvAlert30Min.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null); break;
            case 8: tvAlert1Hour.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null); break;
            case 16: tvAlert2Hour.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null); break;
            case 32: tvAlert1Day.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null); break;
            case 64: tvAlert2Day.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null); break;
            case 128: tvAlert1Week.setCompoundDrawablesWithIntrinsicBounds(null, null, check, null); break;
        }
    }

    @Override
    public void onClick(View view) {
        // Taps map back to the same codes setAlert reads; for example, the 30-minute row sets 4
        // and the one-week row sets 128.
        switch (view.getId()) {
            case R.id.tv_alert_at_time: alertTime = 0; break;
            case R.id.tv_alert_5min: alertTime = 1; break;
            case R.id.tv_alert_15min: alertTime = 2; break;
            case R.id.tv_alert_30min: alertTime = 4; break;
            case R.id.tv_alert_1hr: alertTime = 8; break;
            case R.id.tv_alert_2hr: alertTime = 16; break;
            case R.id.tv_alert_1day: alertTime = 32; break;
            case R.id.tv_alert_2day: alertTime = 64; break;
            case R.id.tv_alert_1week: alertTime = 128; break;
        }

        // The result carries only the code, under the same "alert" key that onCreate reads.
        Intent in = new Intent();
        in.putExtra("alert", alertTime);
        // Any tap returns immediately, so the checkmark is never redrawn
        // for the new choice.
        setResult(RESULT_OK, in);
        finish();
    }
}
