/*
 * Shows one switch that turns message monitoring on or off for a single child, stored in shared
 * preferences under that child's _id. The Child comes from the intent extras and must be present,
 * because initView reads mChild.child._id.
 */
package com.garrirex.messenger.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

public class ConversationMonitorActivity extends ToolbarActivity implements View.OnClickListener {

    public static final String TAG = ConversationMonitorActivity.class.getSimpleName();

    private SwitchCompat switchCompat;
    private Child mChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_monitor);
        initToolbar(getResources().getString(R.string.title_conversation));

        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(Child.TAG)) {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }

        initView();
    }

    private void initView() {
        switchCompat = findViewById(R.id.switch_monitor);
        switchCompat.setOnClickListener(this);
        // With no change listener attached, the setChecked below writes nothing back; only a user
        // click reaches onClick and saves.
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(SharedPreferenceUtils.getChildMessageIsListening(this, mChild.child._id));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_monitor:
                // A click toggles the switch before the listener runs, so isChecked() already
                // holds the new state that gets saved.
                SharedPreferenceUtils.saveChildMessageListenerToPref(this, mChild.child._id, switchCompat.isChecked());
                break;
        }
    }
}
