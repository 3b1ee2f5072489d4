/*
 * Base for the sign-up screens. After the toolbar base is set up, it copies email, password,
 * password confirmation and birthday from the intent extras into protected fields for subclasses.
 * A missing extra or key leaves the default, either an empty string or 0.
 */
package com.garrirex.messenger.Activity;

import android.os.Bundle;

public class SignUpBaseActivity extends ToolbarActivity {

    public static final String TAG = SignUpBaseActivity.class.getSimpleName();

    /**
     * The name fields, verification and gender are not filled in here, so subclasses must set
     * them.
     */
    protected String firstName = "";
    protected String lastName = "";
    protected String nickName = "";
    protected String email = "";
    protected long birthday = 0;
    protected String password = "";
    protected String psdConfirm = "";
    protected String verification = "";
    protected boolean gender = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = this.getIntent().getExtras();
        if(bd != null && bd.containsKey("email")){
            email = bd.getString("email", "");
        }

        if(bd != null && bd.containsKey("password")){
            password = bd.getString("password", "");
        }
        if(bd != null && bd.containsKey("password_confirm")){
            psdConfirm = bd.getString("password_confirm", "");
        }
        if(bd != null && bd.containsKey("birthday")){
            birthday = bd.getLong("birthday", 0);
        }

    }
}
