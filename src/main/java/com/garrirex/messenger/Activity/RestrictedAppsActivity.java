/*
 * Lets the user choose which of six app categories are restricted and returns the selection as a
 * string list under "apps". The set starts with all six and is replaced by the caller's "apps"
 * list when one is sent. Each row tap toggles one entry, then redraws every check mark from the
 * set.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrirex.messenger.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RestrictedAppsActivity extends ToolbarActivity {
    /**
     * Holds the selected keys; the same strings are used for toggling, syncing the views and
     * building the returned list.
     */
    private final Set<String> appSet = new HashSet<>();

    private TextView tvPhone, tvSms, tvMessenger, tvCamera, tvGames, tvCalculator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restricted_apps);
        initToolbar(getResources().getString(R.string.restricted_apps), null, getResources().getString(R.string.done));

        setTvRightOnClickListener(view -> {
            Intent intent = new Intent();

            // The list is copied from a HashSet, so its order carries no meaning.
            intent.putStringArrayListExtra("apps", new ArrayList<>(appSet));

            setResult(RESULT_OK, intent);
            finish();
        });

        // Default selection of all six, kept when the intent carries no "apps" list.
        appSet.add("phone");
        appSet.add("sms");
        appSet.add("fennec_messenger");
        appSet.add("camera");
        appSet.add("games");
        appSet.add("calculator");

        View llPhone = findViewById(R.id.ll_phone);
        View llSms = findViewById(R.id.ll_sms);
        View llMessenger = findViewById(R.id.ll_messenger);
        View llCamera = findViewById(R.id.ll_camera);
        View llGames = findViewById(R.id.ll_games);
        View llCalculator = findViewById(R.id.ll_calculator);

        tvPhone = findViewById(R.id.tv_phone);
        tvSms = findViewById(R.id.tv_sms);
        tvMessenger = findViewById(R.id.tv_messenger);
        tvCamera = findViewById(R.id.tv_camera);
        tvGames = findViewById(R.id.tv_games);
        tvCalculator = findViewById(R.id.tv_calculator);

        llPhone.setOnClickListener(view -> {
            toggleApp("phone");
            syncViews();
        });

        llSms.setOnClickListener(view -> {
            toggleApp("sms");
            syncViews();
        });

        llMessenger.setOnClickListener(view -> {
            toggleApp("fennec_messenger");
            syncViews();
        });

        llCamera.setOnClickListener(view -> {
            toggleApp("camera");
            syncViews();
        });

        llGames.setOnClickListener(view -> {
            toggleApp("games");
            syncViews();
        });

        llCalculator.setOnClickListener(view -> {
            toggleApp("calculator");
            syncViews();
        });

        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> arrayList = intent.getStringArrayListExtra("apps");
            if (arrayList != null) {
                // A supplied list fully replaces the defaults, and any duplicates in it collapse
                // in the set.
                appSet.clear();
                appSet.addAll(arrayList);
            }
        }

        syncViews();
    }

    /**
     * Adds a missing key or removes a present one, but refuses to remove the last remaining key,
     * so toggling can never empty the set. For example, with only "sms" selected, tapping the SMS
     * row leaves it selected.
     */
    private void toggleApp(String app) {
        if (appSet.contains(app)) {
            if (appSet.size() > 1) {
                appSet.remove(app);
            }
        } else {
            appSet.add(app);
        }
    }

    private void syncViews() {
        syncView(tvPhone, "phone");
        syncView(tvSms, "sms");
        syncView(tvMessenger, "fennec_messenger");
        syncView(tvCamera, "camera");
        syncView(tvGames, "games");
        syncView(tvCalculator, "calculator");
    }

    /**
     * Shows the green check on the right when the app is in the set, and clears all compound
     * drawables otherwise.
     */
    private void syncView(TextView textView, String app) {
        if (appSet.contains(app)) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_green_check, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
