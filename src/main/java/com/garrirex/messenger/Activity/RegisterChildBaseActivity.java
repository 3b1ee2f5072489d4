/*
 * Shared base for the child-registration steps. onCreate copies each known key from the intent
 * extras into a protected field, so each step sees the values collected by earlier steps. A field
 * keeps its default when there are no extras or its key is absent. Subclasses call super.onCreate
 * before reading these fields.
 */
package com.garrirex.messenger.Activity;

import android.os.Bundle;

import com.garrirex.messenger.Utils.BundleKt;

public class RegisterChildBaseActivity extends ToolbarActivity {

    public static final String TAG = RegisterChildBaseActivity.class.getSimpleName();

    /**
     * Defaults used when a key is missing; string fields start as "" and not null.
     */
    protected String account = "";
    protected String password = "";
    protected String firstName = "";
    protected String lastName = "";
    protected String nickName = "";
    /**
     * 0 means no birthday was passed.
     */
    protected long birthday = 0;
    protected String photo = "";
    protected String timezoneId = "";
    protected boolean gender = true;
    protected String accessCode = "";
    protected String relationship = "";
    protected boolean isNewMember = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getString with a default also returns "" when a key is present but mapped to
        // null.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("account")) {
            account = bundle.getString("account", "");
        }
        if(bundle != null && bundle.containsKey("password")) {
            password = bundle.getString("password", "");
        }
        if(bundle != null && bundle.containsKey("first_name")) {
            firstName = bundle.getString("first_name", "");
        }
        if(bundle != null && bundle.containsKey("last_name")) {
            lastName = bundle.getString("last_name", "");
        }
        if(bundle != null && bundle.containsKey("nickname")) {
            nickName = bundle.getString("nickname", "");
        }
        if(bundle != null && bundle.containsKey("birthday")) {
            birthday = bundle.getLong("birthday",0);
        }
        if(bundle != null && bundle.containsKey("photo")) {
            photo = bundle.getString("photo", "");
        }
        if(bundle != null && bundle.containsKey("timezone_id")) {
            timezoneId = bundle.getString("timezone_id", "");
        }
        if(bundle != null && bundle.containsKey("is_gender")) {
            gender = bundle.getBoolean("is_gender", true);
        }
        if(bundle != null && bundle.containsKey("access_code")) {
            accessCode = bundle.getString("access_code", "");
        }
        if(bundle != null && bundle.containsKey("is_new_member")) {
            // "is_new_member" is read through the BundleKt helper rather than getBoolean, and it
            // defaults to true when the key is absent.
            isNewMember = BundleKt.isNewMember(bundle);
        }
    }
}
