/*
 * Shows a completion screen whose Done button opens FennecHomeActivity with a "home_tab" extra of
 * "bottom_friend" and closes this screen. Back presses are swallowed, so Done is the only way out.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;

public class AddChildCompleteActivity extends ToolbarActivity implements View.OnClickListener
{
    public static final String TAG = AddChildCompleteActivity.class.getSimpleName();

    private Button btnDone;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_child_complete);

        initToolbar(getResources().getString(R.string.title_complete), 0);

        // The User extra is read only when present, leaving mUser null otherwise.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(User.TAG))
            mUser = getIntent().getExtras().getParcelable(User.TAG);

        btnDone = findViewById(R.id.btn_done);
        btnDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_done:

                Intent intent = new Intent (AddChildCompleteActivity.this, FennecHomeActivity.class);
                intent.putExtra("home_tab", "bottom_friend");
                startActivity(intent);
                // Finishing removes this screen, so returning from the home screen does not come
                // back here.
                finish();

                break;
        }
    }

    /**
     * Left empty so the system back button cannot leave this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
