/*
 * Last registration step. The user picks how they relate to the child, either from four preset
 * labels or by typing free text, and the whole registration is then posted in one request. The
 * inherited fields filled by earlier steps (account, password, names, gender, birthday, photo,
 * time zone and access code) are sent together with relationship. On success, the complete screen
 * opens with the incoming extras plus the returned child. The click listener sends OK to
 * validation and posting and every other view to setRelationship, while the text watcher keeps
 * relationship in step with typing in the free-text field.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.CustomButton;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * RegisterChild Relationship Activity
 */
public class RegisterChildRelationshipActivity extends RegisterChildBaseActivity {

    public static final String TAG = RegisterChildRelationshipActivity.class.getSimpleName();

    private TextView tvFather;
    private TextView tvMother;
    private TextView tvGrandpa;
    private TextView tvGrandma;
    private EditText etOther;
    private CustomButton btnOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_relationship);

        initToolbar(getResources().getString(R.string.title_relationship), 1);

        tvFather = findViewById(R.id.tv_father);
        tvFather.setOnClickListener(onClickListener);
        tvMother = findViewById(R.id.tv_mother);
        tvMother.setOnClickListener(onClickListener);
        tvGrandpa = findViewById(R.id.tv_grandpa);
        tvGrandpa.setOnClickListener(onClickListener);
        tvGrandma = findViewById(R.id.tv_grandma);
        tvGrandma.setOnClickListener(onClickListener);
        etOther = findViewById(R.id.et_other);
        // Tapping the free-text field also goes through setRelationship, which marks it as
        // selected and clears relationship until the user types.
        etOther.setOnClickListener(onClickListener);
        etOther.addTextChangedListener(textWatcher);
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(onClickListener);
    }

    /**
     * Keeps exactly one check mark visible. A preset sets relationship to its label and empties
     * the free-text field; the free-text field sets relationship to empty until text is entered.
     */
    private void setRelationship(View v) {

        Drawable drawable = getResources().getDrawable(R.drawable.icon_check_white);

        ArrayList<TextView> tvArray = new ArrayList<>();
        tvArray.add(tvFather);
        tvArray.add(tvMother);
        tvArray.add(tvGrandpa);
        tvArray.add(tvGrandma);

        if (v.getId() == R.id.et_other) {
            // Reset so that a preset picked earlier is not sent after switching to free text; the
            // text watcher fills it in as the user types.
            relationship = "";
            etOther.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            tvFather.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvMother.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvGrandpa.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvGrandma.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            etOther.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // Clearing the field happens before the loop assigns relationship. So even if the
            // watcher fires on this change and empties relationship, the preset value set below
            // wins.
            etOther.setText("");
            for (int i = 0; i < tvArray.size(); i++) {
                // Matching is by object identity against the clicked view, so only these four
                // TextViews can become the preset choice.
                if (tvArray.get(i) == v) {
                    relationship = tvArray.get(i).getText().toString();
                    tvArray.get(i).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else {
                    tvArray.get(i).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        }
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object object) {
            JSONObject obj = (JSONObject) object;
            // POST_REGISTER_CHILD is the register response. On success the "child" object is passed
            // on as a User under Child.TAG, along with the incoming extras. A failure keeps the
            // user here.
            if (requestCode == ApiConstant.POST_REGISTER_CHILD) {
                if (obj != null && obj.has("success")) {
                    if (obj.optBoolean("success")) {

                        Bundle bundle = getIntent().getExtras();
                        bundle.putParcelable(Child.TAG, new User(obj.optJSONObject("child")));
                        startActivity(new Intent()
                                .setClass(RegisterChildRelationshipActivity.this, RegisterChildCompleteActivity.class)
                                .putExtras(bundle));
                    }
                }
            }
        }

        @Override
        public void onFailure(int requestCode, Object object, Context context) {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btn_ok) {
                // Empty means nothing was chosen, or free text was chosen but left blank. The
                // toast blocks the request in that case.
                if (TextUtils.isEmpty(relationship)) {
                    Toast.makeText(RegisterChildRelationshipActivity.this, R.string.select_your_relationship, Toast.LENGTH_SHORT).show();
                } else {
                    ApiUserCallback.getInstance().postRegisterChild(RegisterChildRelationshipActivity.this,
                            account, password,
                            firstName, lastName,
                            nickName, gender, birthday, photo,
                            timezoneId, accessCode, relationship,
                            mApiCallback);
                }
            } else {
                setRelationship(v);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only changes made while the field has focus update relationship. Edits made in code
            // while it is unfocused are ignored.
            if (etOther.isFocused()) {
                if (s.length() > 0) {
                    relationship = s.toString();
                } else {
                    relationship = "";
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
