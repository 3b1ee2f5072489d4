/*
 * Lets the user name their relationship to a child, either by picking one of four preset labels or
 * by typing a custom one, and then applies to manage that child. The user and access code arrive
 * in the intent extras. The choice is kept in the inherited relationship field: setRelationship
 * writes it for presets and the text watcher writes it for typed text. Pressing OK with no choice
 * shows a toast. Otherwise it posts the apply-manager request, and on success it forwards the
 * incoming extras plus the user to AddChildCompleteActivity.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddChildSelectRelationActivity extends RegisterChildBaseActivity {
    public static final String TAG = RegisterChildRelationshipActivity.class.getSimpleName();

    private TextView tvFather, tvMother, tvGrandma, tvGrandpa;
    private EditText etOther;
    private Button btnOk;

    /**
     * Empty default user, replaced by the one in the extras; its _id is what the apply request
     * sends.
     */
    private User mUser = new User();
    /**
     * Sent with the apply request; keeps its empty default when the extras lack "access_code".
     */
    private String accessCode = "";

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject res = (JSONObject) response;

            // apply manager
            if (requestCode == ApiConstant.POST_APPLY_MANAGER) {
                if (res != null && res.has("success")) {
                    if (res.optBoolean("success")) {
                        // Reuses the incoming extras so everything this screen received travels
                        // on, with the user put back under User.TAG.
                        Bundle bundle = getIntent().getExtras();
                        bundle.putParcelable(User.TAG, mUser);
                        startActivity(new Intent().setClass(AddChildSelectRelationActivity.this, AddChildCompleteActivity.class)
                                .putExtras(bundle));
                    }
                }
            }
        }

        @Override
        public void onFailure(int requestCode, Object response, Context context) {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            // OK is handled here; every other registered view (the four labels and etOther) goes
            // to setRelationship.
            if (i == R.id.btn_ok) {
                // An empty relationship, which is also the state right after tapping etOther,
                // blocks the request.
                if (TextUtils.isEmpty(relationship)) {
                    Toast.makeText(AddChildSelectRelationActivity.this, R.string.select_your_relationship, Toast.LENGTH_SHORT).show();
                } else {
                    ApiUserCallback.getInstance().postUserApplyManager(
                            AddChildSelectRelationActivity.this,
                            mUser._id,
                            accessCode,
                            relationship,
                            mApiCallback
                    );
                }
            } else {
                setRelationship(view);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only edits made while etOther has focus change the choice; edits while another view
            // has focus leave relationship alone.
            if (etOther.isFocused()) {
                // Each change stores the whole current text; for example, typing "Aunt" ends with
                // relationship "Aunt", and deleting all of it sets relationship back to empty.
                if (s.length() > 0) {
                    relationship = s.toString();
                } else  {
                    relationship = "";
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_relationship);

        String title = getResources().getString(R.string.title_relationship);
        initToolbar(title, 1);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(User.TAG)) mUser = getIntent().getExtras().getParcelable(User.TAG);
            if (getIntent().getExtras().containsKey("access_code")) accessCode = getIntent().getExtras().getString("access_code", "'");
        }

        tvFather = findViewById(R.id.tv_father);
        tvFather.setOnClickListener(onClickListener);
        tvMother = findViewById(R.id.tv_mother);
        tvMother.setOnClickListener(onClickListener);
        tvGrandpa = findViewById(R.id.tv_grandpa);
        tvGrandpa.setOnClickListener(onClickListener);
        tvGrandma = findViewById(R.id.tv_grandma);
        tvGrandma.setOnClickListener(onClickListener);
        etOther = findViewById(R.id.et_other);
        // etOther also takes the click listener, so tapping it moves the check mark to the
        // free-text field.
        etOther.setOnClickListener(onClickListener);
        etOther.addTextChangedListener(textWatcher);
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(onClickListener);
    }

    /**
     * Puts the check mark and white text on the tapped option, dims the others, and updates
     * relationship to match.
     */
    private void setRelationship(@NonNull View view) {
        Drawable mCheck = getResources().getDrawable(R.drawable.icon_check_white);

        ArrayList<TextView> mRelationArray = new ArrayList<>();
        mRelationArray.add(tvFather);
        mRelationArray.add(tvMother);
        mRelationArray.add(tvGrandpa);
        mRelationArray.add(tvGrandma);

        int v = view.getId();
        // Tapping etOther clears the choice until text is typed, even if the field already holds
        // text, and unchecks all four presets.
        if (v == R.id.et_other) {
            relationship = "";
            etOther.setCompoundDrawablesWithIntrinsicBounds(null, null, mCheck, null);

            // reset check
            tvFather.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvFather.setTextColor(getResources().getColor(R.color.white_alpha));
            tvMother.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvMother.setTextColor(getResources().getColor(R.color.white_alpha));
            tvGrandpa.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvGrandpa.setTextColor(getResources().getColor(R.color.white_alpha));
            tvGrandma.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvGrandma.setTextColor(getResources().getColor(R.color.white_alpha));
        } else {
            etOther.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // The free-text field is cleared before the loop, so any watcher update caused by this
            // clear is overwritten by the preset stored below.
            etOther.setText("");

            for (int i = 0; i < mRelationArray.size(); i++) {
                Drawable drawable = null;

                // if item is this, then set
                if (mRelationArray.get(i) == view) {

                    // The label's displayed text is what gets stored and later sent, so the
                    // request carries the wording shown on screen.
                    relationship = mRelationArray.get(i).getText().toString();
                    drawable = mCheck;
                    mRelationArray.get(i).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    mRelationArray.get(i).setTextColor(Color.WHITE);
                } else {
                    // else reset
                    mRelationArray.get(i).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mRelationArray.get(i).setTextColor(getResources().getColor(R.color.white_alpha));
                }
            }
        }
    }
}
