/*
 * Lets the user pick a number of minutes, starting from the "min" extra (0 when absent), and
 * returns the chosen value under "min" with RESULT_OK when the toolbar's OK text is tapped.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garrirex.messenger.R;
import com.garrirex.messenger.View.CustomMinPicker;

public class SelectMinActivity extends ToolbarActivity {
    public static final String TAG = SelectMinActivity.class.getSimpleName();
    private int gameMin = 0;
    private CustomMinPicker minPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_min);
        initToolbar(getResources().getString(R.string.title_limit_game_time), null
                , getResources().getString(R.string.dialog_ok));
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("min")) {
            gameMin = getIntent().getExtras().getInt("min", 0);
        }

        initView();
    }

    private void initView() {
        // The OK text is the only path that sets RESULT_OK; leaving any other way keeps the
        // activity's default cancelled result.
        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent()
                        .putExtra("min", minPicker.getMin()));
                finish();
            }
        });

        minPicker = findViewById(R.id.min_picker);
        // The picker is seeded before any tap, so pressing OK right away returns the incoming
        // value.
        minPicker.setMin(gameMin);
    }

}
