/*
 * Registration step that collects an access code typed twice. The base class has already loaded
 * the earlier steps' extras. EditTextWatcher makes Next clickable only while both fields hold
 * non-blank text, and a click runs checkData. When the check passes, the code goes into the
 * inherited accessCode field, is added to the incoming extras as "access_code", and
 * RegisterChildRelationshipActivity is started with them.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.CustomButton;

public class RegisterChildAccessCodeActivity extends RegisterChildBaseActivity {

    public static final String TAG = RegisterChildAccessCodeActivity.class.getSimpleName();

    private EditText etAccessCode;
    private EditText getEtAccessCodeCheck;
    private CustomButton btnNext;

    private EditTextWatcher editTextWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_code);
        initToolbar(getResources().getString(R.string.title_register_child_profile),2);

        etAccessCode = findViewById(R.id.et_access_code);
        etAccessCode.setTypeface(Typeface.DEFAULT);
        getEtAccessCodeCheck = findViewById(R.id.et_access_code_check);
        getEtAccessCodeCheck.setTypeface(Typeface.DEFAULT);
        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(onClickListener);
        // Next starts unclickable; the watcher turns it on once both fields are non-blank.
        btnNext.setClickable(false);
        // One watcher is attached to both fields, so an edit to either one re-tests both.
        editTextWatcher = new EditTextWatcher(etAccessCode, getEtAccessCodeCheck, btnNext);
        etAccessCode.addTextChangedListener(editTextWatcher);
        getEtAccessCodeCheck.addTextChangedListener(editTextWatcher);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_next:
                    if (checkData()) {
                        accessCode = etAccessCode.getText().toString();
                        // Reusing the incoming extras carries the values from earlier steps
                        // forward together with the new "access_code".
                        Bundle bundle = getIntent().getExtras();
                        bundle.putString("access_code", accessCode);

                        startActivity(new Intent().setClass(RegisterChildAccessCodeActivity.this, RegisterChildRelationshipActivity.class).putExtras(bundle));
                    }
                    break;
            }
        }
    };

    /**
     * Checks run in order (empty code, empty retype, mismatch) and stop at the first failure; for
     * example "1234" and "1243" pass the watcher, but here they open the mismatch dialog and
     * return false.
     */
    private boolean checkData() {
        String accessCode = etAccessCode.getText().toString();
        String accessCodeCheck = getEtAccessCodeCheck.getText().toString();

        // The text is not trimmed here, so a code with leading or trailing spaces passes and is
        // stored with them, and " 1234" does not equal "1234".
        if (TextUtils.isEmpty(accessCode)) {
            Toast.makeText(this, R.string.please_enter_access_code, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(accessCodeCheck)) {
            Toast.makeText(this, R.string.please_retype_access_code, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!accessCode.equals(accessCodeCheck)) {
            BasicDialogData basicDialogData = new BasicDialogData("",
                    getResources().getString(R.string.access_codes_do_not_match),
                    getResources().getString(R.string.dialog_ok),
                    "");
            // No listener is set on this dialog, so its button only closes it; preset 2 and the
            // icon go to showDialog.
            openDialog(basicDialogData, "access_code_not_match",
                    2,
                    getResources().getDrawable(R.drawable.icon_info_blue_dark));

            return false;
        }

        return true;
    }

    private void openDialog(BasicDialogData basicDialogData, String tag, int preset, Drawable icon) {

        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), basicDialogData);

        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(bundle);
        customBasicDialogFragment.showDialog(getSupportFragmentManager(), tag, preset, icon);
    }

    private class EditTextWatcher implements TextWatcher {
        private EditText etAccessCode;
        private EditText getEtAccessCodeCheck;
        private CustomButton customButton;

        private EditTextWatcher(EditText etAccessCode, EditText getEtAccessCodeCheck, CustomButton customButton) {
            super();
            this.etAccessCode = etAccessCode;
            this.getEtAccessCodeCheck = getEtAccessCodeCheck;
            this.customButton = customButton;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming here means "   " counts as empty, so a field holding only spaces keeps Next
            // unclickable.
            if (!TextUtils.isEmpty(etAccessCode.getText().toString().trim()) && !TextUtils.isEmpty(getEtAccessCodeCheck.getText().toString().trim())) {
                customButton.setClickable(true);
            } else {
                customButton.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
