/*
 * Shows one phone-book contact of a child and lets the user edit it, change its photo or delete it
 * on the server. The activity switches between a read-only view and an edit mode through
 * isEditMode and setView. The right toolbar button enters edit mode, and once checkData passes it
 * copies the fields into contact. Saving then runs as a chain through the shared mApiCallback: an
 * optional photo upload, a privacy-consent check, the contact update, and, when the number
 * changed, a delete of the old number, ending with RESULT_OK. Dialog buttons are routed back by
 * their fragment tag.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Api.ApiDefaultCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.UploadPhotoDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Contact;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.PhotoImageView;

import java.io.File;

import org.json.JSONObject;

public class ContactEditActivity extends ToolbarActivity implements View.OnClickListener, CustomDialogFragmentListener, UploadPhotoDialogFragment.OnPhotoDialogCallback {

    public static final String TAG = ContactEditActivity.class.getSimpleName();

    private TextView tvName;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etPhoneNum;
    private Button btnDelete;
    private PhotoImageView photoImageView;
    /**
     * False shows read-only fields; true makes them editable, shows Cancel, Done and the delete
     * button, and lets the photo be tapped.
     */
    private boolean isEditMode = false;
    private Contact contact;
    /**
     * Photo file picked in the upload dialog. When it is non-null, Done uploads it before saving;
     * Cancel and back clear it.
     */
    private File mFile;
    /**
     * Child whose contact list this is; its child._id goes with every update and delete request.
     */
    private Child mChild;

    /**
     * Set on Done when the edited number differs from contact.phonenumber. The old number is then
     * kept in oriPhoneNum so it can be deleted after the update succeeds, or put back if privacy
     * consent is refused.
     */
    private Boolean phoneNumModified = false;
    private String oriPhoneNum;

    /**
     * Values of contact before the current save attempt, put back if the privacy dialog is
     * cancelled.
     */
    private String oriFirstName;
    private String oriLastName;
    private String oriPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_book_edit);
        initToolbar(getResources().getString(R.string.title_phone_book_edit),
                getResources().getString(R.string.dialog_cancel),
                getResources().getString(R.string.profile_edit));

        tvLeftSetVisibility(View.GONE);

        // The launching intent must carry the Contact extra, because initView reads
        // contact.getName() right away; the Child extra is needed for any save or delete.
        if (getIntent().getExtras() != null) {

            if (getIntent().getExtras().containsKey(Contact.TAG)) {
                contact = getIntent().getExtras().getParcelable(Contact.TAG);
            }
            if (getIntent().getExtras().containsKey(Child.TAG)) {
                mChild = getIntent().getExtras().getParcelable(Child.TAG);
            }
        }

        initView();
        setView();
    }

    private void initView() {

        setTvLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves edit mode and drops a picked photo file; setView then reloads the
                // fields from contact, which drops unsaved edits.
                isEditMode = false;
                mFile = null;
                setView();
            }
        });

        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {

                    if (!checkData()) {
                        return;
                    } else {

                        // Resets the number flags so an earlier attempt doesn't carry over, then
                        // snapshots the current values for the cancel path.
                        phoneNumModified = false;
                        oriPhoneNum = null;
                        oriFirstName = contact.firstname;
                        oriLastName = contact.lastname;
                        oriPhoto = contact.photo;

                        contact.firstname = etFirstName.getText().toString();
                        contact.lastname = etLastName.getText().toString();
                        // The comparison has to run before the assignment below to detect a
                        // change; editing 123 to 456 sets phoneNumModified and keeps 123 as
                        // oriPhoneNum.
                        if (!contact.phonenumber.equals(etPhoneNum.getText().toString())) {
                            phoneNumModified = true;
                            oriPhoneNum = contact.phonenumber;
                        }
                        contact.phonenumber = etPhoneNum.getText().toString();

                        // With a new photo file the contact is saved from the upload callback
                        // (task POST_UPLOAD_PHOTO) once the server returns the stored path.
                        if (mFile != null)
                            ApiDefaultCallback.getInstance().postUploadImage(ContactEditActivity.this, mFile, mApiCallback);
                        else {
                            showPrivacyDialog();
                        }
                    }
                } else {
                    // Entering edit mode keeps the current field texts; only leaving it reloads
                    // them from contact.
                    isEditMode = true;
                    setView();
                }
            }
        });

        tvName = findViewById(R.id.tv_name);
        // Set only here, so the header keeps the name the screen was launched with.
        tvName.setText(contact.getName());

        etFirstName = findViewById(R.id.et_first_name);
        etLastName = findViewById(R.id.et_last_name);
        etPhoneNum = findViewById(R.id.et_phone_number);

        btnDelete = findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);
        photoImageView = findViewById(R.id.img_photo);
    }

    private void setView() {

        if (isEditMode) {
            tvLeftSetVisibility(View.VISIBLE);
            tvRightSetText(getResources().getString(R.string.done));
            btnDelete.setVisibility(View.VISIBLE);

            etFirstName.setFocusableInTouchMode(true);
            etFirstName.setFocusable(true);
            etFirstName.setTextColor(getResources().getColor(R.color.green_new_bold));

            etLastName.setFocusableInTouchMode(true);
            etLastName.setFocusable(true);
            etLastName.setTextColor(getResources().getColor(R.color.green_new_bold));

            etPhoneNum.setFocusableInTouchMode(true);
            etPhoneNum.setFocusable(true);
            etPhoneNum.setTextColor(getResources().getColor(R.color.green_new_bold));
            // The photo takes clicks only in edit mode; view mode removes the listener again.
            photoImageView.setOnClickListener(this);
        } else {
            tvLeftSetVisibility(View.GONE);
            tvRightSetText(getResources().getString(R.string.profile_edit));
            btnDelete.setVisibility(View.GONE);

            etFirstName.setFocusable(false);
            // Leaving edit mode rewrites every field from contact, which discards edits that were
            // not saved.
            etFirstName.setText(contact.firstname);
            etFirstName.setTextColor(getResources().getColor(android.R.color.black));

            etLastName.setFocusable(false);
            etLastName.setText(contact.lastname);
            etLastName.setTextColor(getResources().getColor(android.R.color.black));

            etPhoneNum.setFocusable(false);
            etPhoneNum.setText(contact.phonenumber);
            etPhoneNum.setTextColor(getResources().getColor(android.R.color.black));

            ImageManager.setImagePhoto(this, photoImageView, contact.photo);
            photoImageView.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_photo:
                // The user's choice comes back through getPhoto.
                UploadPhotoDialogFragment.getInstance().showDialog(this, this);
                break;
            case R.id.btn_delete:
                // Only asks for confirmation; the delete request is sent from
                // onDialogPositiveClick under this tag.
                openDialog(new BasicDialogData(getResources().getString(R.string.dialog_warning),
                                getResources().getString(R.string.dialog_delete_child_phone_book_constant),
                                getResources().getString(R.string.dialog_yes),
                                getResources().getString(R.string.dialog_cancel)),
                        "delete_child_phone_book", null);
                break;
        }
    }

    @Override
    public void getPhoto(File file, int pos) {
        // A real file is only previewed here and is uploaded on Done. With a null file, the preset
        // at pos is written into contact.photo at once, so the next update saves it without an
        // upload.
        mFile = file;

        if (mFile != null) {
            ImageManager.setImageObject(this, photoImageView, mFile, Constant.FenColor.FEN_GREEN);
        } else {
            contact.photo = Constant.FENNEC_FAMILY_PHOTO[pos];
            ImageManager.setImagePhoto(this, photoImageView, contact.photo);
        }
    }

    @Override
    public void onBackPressed() {
        // Back in edit mode acts like Cancel instead of closing the screen.
        if (isEditMode) {
            isEditMode = false;
            mFile = null;
            setView();
        } else {
            super.onBackPressed();
        }
    }

    private boolean checkData() {

        // First name and phone must be non-blank after trimming; the last name may be empty.
        if (TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.phone_book_first_name_empty_hint), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(etPhoneNum.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.phone_book_phone_number_empty_hint), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Checked on the untrimmed text, so " 123" passes the blank check above but fails here
        // because of its space.
        if (!validPhoneNum(etPhoneNum.getText().toString())) {
            // This tag has no case in onDialogPositiveClick, so the dialog only informs the user.
            openDialog(new BasicDialogData("",
                            getResources().getString(R.string.phone_book_not_valid_phonenumber),
                            getResources().getString(R.string.dialog_ok),
                            ""),
                    "add_phone_book_special_chars",
                    getResources().getDrawable(R.drawable.new_icon_info_green));
            return false;
        }

        return true;
    }

    /**
     * Accepts only digits and '+', in any position and any number: "+86123" and "1+2+" pass, while
     * "123-45" fails at '-'. An empty string would return true, but checkData rejects blanks
     * first.
     */
    private boolean validPhoneNum(String num) {
        char[] c = num.toCharArray();
        for (char ch : c) {
            if (!Character.isDigit(ch)) {
                if (ch != '+') {
                    return false;
                }
            }
        }
        return true;
    }

    private void showPrivacyDialog() {
        // Consent is stored once under this preference key; after the user agrees, later saves
        // skip the dialog.
        boolean isUploadPhonebookPrivacyAgreed = SharedPreferenceUtils.getPhonebookPrivacyAgreed(this, "phonebook_privacy_update");
        if (!isUploadPhonebookPrivacyAgreed) {
            // Agree sends the update from onDialogPositiveClick; Cancel restores contact in
            // onDialogNegativeClick.
            openDialog(new BasicDialogData(getResources().getString(R.string.dialog_add_phone_book_privacy_title),
                            getResources().getString(R.string.dialog_add_phone_book_privacy_content),
                            getResources().getString(R.string.agree),
                            getResources().getString(R.string.dialog_cancel)),
                    "import_friend_phone_book_privacy", null);
        } else {
            // The update and the old-number delete share mApiCallback. The old number is deleted
            // from task POST_UPDATE_CHILD_CONTACT only after the update succeeds, and task
            // DELETE_CHILD_CONTACT then finishes the screen.
            ApiChildCallback.getInstance().postUpdateChildContact(ContactEditActivity.this, contact, mChild.child._id, mApiCallback);
        }
    }

    /**
     * The tag given here is the value the positive and negative click handlers switch on.
     */
    private void openDialog(BasicDialogData dialogData, String tag, Drawable drawable) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);
        CustomBasicDialogFragment fragment = new CustomBasicDialogFragment();
        fragment.setArguments(bundle);
        fragment.setCustomDialogFragmentListener(this);
        fragment.showDialog(getSupportFragmentManager(), tag, drawable);
    }

    /**
     * Answers the upload, update and delete requests alike; taskCode tells which request
     * responded.
     */
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int taskCode, Object responseObject) {
            JSONObject jsonObject = (JSONObject) responseObject;
            switch (taskCode) {
                case ApiConstant.POST_UPLOAD_PHOTO:
                    // Only a success response continues the chain; otherwise the screen stays in
                    // edit mode with the picked file kept.
                    if (jsonObject != null && jsonObject.has("success") && jsonObject.optBoolean("success")) {
                        contact.photo = jsonObject.optString("path", "");
                        // save the contact with the uploaded photo path
                        showPrivacyDialog();
                    }
                    break;
                case ApiConstant.POST_UPDATE_CHILD_CONTACT:
                    if (jsonObject.has("success") && jsonObject.optBoolean("success", false)) {
                        if (phoneNumModified) {
                            ApiChildCallback.getInstance().deleteChildWatchContact(ContactEditActivity.this,
                                    oriPhoneNum,
                                    mChild.child._id,
                                    mApiCallback);
                        } else {
                            // With an unchanged number, the update alone completes the save.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                    break;
                // Reached both after the old-number cleanup and after a delete confirmed by the
                // user.
                case ApiConstant.DELETE_CHILD_CONTACT:
                    if (jsonObject.has("success") && jsonObject.optBoolean("success", false)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int taskCode, Object responseObject, Context context) {

        }
    };

    @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
        String tag = dialog.getTag();
        switch (tag) {
            // Deletes the entry under the number contact currently holds.
            case "delete_child_phone_book":
                ApiChildCallback.getInstance().deleteChildWatchContact(this, contact.phonenumber,
                        mChild.child._id, mApiCallback);
                break;
            case "import_friend_phone_book_privacy":
                // Consent is recorded before the request, so the dialog won't appear on later
                // saves.
                SharedPreferenceUtils.setPhonebookPrivacyAgreed(this, "phonebook_privacy_update", true);
                ApiChildCallback.getInstance().postUpdateChildContact(ContactEditActivity.this, contact, mChild.child._id, mApiCallback);
                break;
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Only the privacy dialog needs an undo. The number is put back only when it changed,
        // since oriPhoneNum is null otherwise.
        if ("import_friend_phone_book_privacy".equals(dialog.getTag())) {
            contact.firstname = oriFirstName;
            contact.lastname = oriLastName;
            contact.photo = oriPhoto;
            if (phoneNumModified)
                contact.phonenumber = oriPhoneNum;
        }
    }
}
