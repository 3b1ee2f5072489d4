/*
 * Adds one contact by hand to a child's phone book. The toolbar's Add action checks the form,
 * fills contact and, if a photo file was picked, uploads it first. A chain of dialogs follows: a
 * duplicate warning when the number is already in the passed-in map, then a privacy agreement
 * unless it was accepted before, and finally the add-contact request. customDialogFragmentListener
 * tells the dialogs apart by fragment tag, and a positive click moves the chain on; a negative
 * click does nothing, so the chain stops there. A successful add shows a confirmation whose OK
 * sets RESULT_OK and closes the screen.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import java.util.HashMap;

import org.json.JSONObject;

public class AddContactActivity extends ToolbarActivity implements View.OnClickListener,
        UploadPhotoDialogFragment.OnPhotoDialogCallback {

    public static final String TAG = AddContactActivity.class.getSimpleName();
    /**
     * Child from the extras; its child._id addresses the add request.
     */
    private Child mChild;
    private PhotoImageView photoImageView;
    private EditText etFirstName, etLastName, etPhoneNum;
    /**
     * Photo file returned by the photo dialog; non-null means it is uploaded before the contact is
     * sent.
     */
    private File mFile;
    /**
     * Contact being built: photo comes from a preset or from the upload reply, and names and
     * number are set when Add is pressed.
     */
    private Contact contact = new Contact();

    /**
     * Existing phone-book entries keyed by phone number, used only for the duplicate check; empty
     * unless the extras carry "phone_numbers_set".
     */
    private HashMap<String, Contact> contacts = new HashMap<>();

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject res = (JSONObject) response;
            switch (requestCode) {
                // image upload
                case ApiConstant.POST_UPLOAD_PHOTO:
                    if (res != null && res.has("success")) {
                        if (res.optBoolean("success")) {

                            // The server path replaces any preset photo, then the flow continues
                            // just as it does without a file.
                            String path = res.optString("path", "");
                            contact.photo = path;

                            showDuplicateOrPrivacyDialog();
                        }
                    }
                    break;

                // add contact
                case ApiConstant.POST_ADD_CONTACT:
                    if (res.has("success")) {
                        if (res.optBoolean("success", false)) {

                            String message = getResources().getString(R.string.dialog_add_phone_book_content);
                            BasicDialogData data = new BasicDialogData(
                                    getResources().getString(R.string.dialog_import_phone_book_success_title),
                                    message,
                                    getResources().getString(R.string.dialog_ok),
                                    ""
                            );

                            Drawable drawable = getResources().getDrawable(R.drawable.icon_new_check_circle_green);
                            // The tag "add_phone_book" makes this dialog's OK finish the screen
                            // with RESULT_OK.
                            openDialog(data, "add_phone_book", drawable);
                        }
                    }
                    break;
            }

        }

        @Override
        public void onFailure(int requestCode, Object response, Context context) {

        }
    };

    private final CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            String tag = dialog.getTag();

            // The tags match those passed to openDialog; each positive click advances the add flow
            // by one step.
            switch (tag) {
                case "add_phone_book":
                    setResult(RESULT_OK);
                    finish();
                    break;
                case "dialog_contacts_duplicate":
                    showPrivacyDialog();
                    break;
                case "import_friend_phone_book_privacy":

                    // Agreement is stored first, so later adds skip the privacy dialog and post
                    // directly.
                    SharedPreferenceUtils.setPhonebookPrivacyAgreed(AddContactActivity.this,
                            "phonebook_privacy_add", true);

                    ApiChildCallback.getInstance().postAddContact(AddContactActivity.this, mChild.child._id, contact, mApiCallback);
                    break;
                case "add_phone_book_special_chars":
                    // The invalid-number notice only needs dismissing; the form stays open for
                    // correction.
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phone_book);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(Child.TAG)) mChild = getIntent().getExtras().getParcelable(Child.TAG);

            if (getIntent().getExtras().containsKey("phone_numbers_set")) {
                contacts = (HashMap<String, Contact>) getIntent().getExtras().getSerializable("phone_numbers_set");
            }
        }

        String title = getResources().getString(R.string.title_phone_book_add_manual);
        String rightText = getResources().getString(R.string.add);
        initToolbar(title, null, rightText);

        initView();
    }

    private void initView() {
        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkData()) {
                    // Names are copied as typed; the number is trimmed as in checkData. The
                    // duplicate lookup below therefore keys on the trimmed number text.
                    contact.firstname = etFirstName.getText().toString();
                    contact.lastname = etLastName.getText().toString();
                    contact.phonenumber = etPhoneNum.getText().toString().trim();

                    // With a picked file, the photo is uploaded first and the flow resumes in the
                    // POST_UPLOAD_PHOTO callback.
                    if (mFile != null) {
                        ApiDefaultCallback.getInstance().postUploadImage(
                                AddContactActivity.this,
                                mFile,
                                mApiCallback
                        );
                    } else {
                        showDuplicateOrPrivacyDialog();
                    }

                }
            }
        });

        etFirstName = findViewById(R.id.et_first_name);
        etLastName = findViewById(R.id.et_last_name);
        etPhoneNum = findViewById(R.id.et_phone_number);
        photoImageView = findViewById(R.id.img_photo);
        photoImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_photo) {
            // The chosen photo or preset comes back through getPhoto.
            UploadPhotoDialogFragment.getInstance().showDialog(this, this);
        }
    }

    @Override
    public void getPhoto(File photo, int pos) {

        // A preset choice arrives with a null file, which also drops an earlier picked file, so no
        // upload happens.
        mFile = photo;
        if (photo != null) {
            ImageManager.setImageObject(this, photoImageView, photo, Constant.FenColor.FEN_GREEN);
        } else {
            // pos selects one of the preset family photos; contact.photo is set now because no
            // upload reply will set it.
            contact.photo = Constant.FENNEC_FAMILY_PHOTO[pos];
            ImageManager.setImagePhoto(this, photoImageView, contact.photo);
        }
    }

    private boolean checkData() {

        // Only the first name and the number are required; the last name may be blank.
        String firstname = etFirstName.getText().toString().trim();
        if (TextUtils.isEmpty(firstname)) {
            Toast.makeText(this, getResources().getString(R.string.phone_book_first_name_empty_hint), Toast.LENGTH_SHORT).show();
            return false;
        }

        String phoneNum = etPhoneNum.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, getResources().getString(R.string.phone_book_phone_number_empty_hint), Toast.LENGTH_SHORT).show();
            return false;
        }

        // For example, "+15551234" passes, while "555-1234" and "+1 555" fail on the dash or space
        // and show the notice dialog.
        if (!validPhoneNum(etPhoneNum.getText().toString().trim())) {
            BasicDialogData basicDialogData = new BasicDialogData(
                    "",
                    getResources().getString(R.string.phone_book_not_valid_phonenumber),
                    getResources().getString(R.string.dialog_ok),
                    ""
            );

            Drawable infoIcon = getResources().getDrawable(R.drawable.new_icon_info_green);
            openDialog(basicDialogData, "add_phone_book_special_chars",  infoIcon);
            return false;
        }

        return true;
    }

    /**
     * Accepts strings made only of digits and '+', with '+' allowed in any position and any number
     * of times; Character.isDigit also accepts non-ASCII digits. An empty string returns true, but
     * checkData rejects empty numbers first.
     */
    private boolean validPhoneNum(String phoneNum) {
        char[] arr = phoneNum.toCharArray();
        for (char cha : arr) {
            if (!Character.isDigit(cha) && cha != '+') {
                return false;
            }
        }

        return true;
    }

    /** A number already in the book is confirmed first; otherwise the privacy step follows. */
    private void showDuplicateOrPrivacyDialog() {
        // Exact text lookup: a stored key "0912345678" is found only if exactly those characters
        // were typed, so spaces or dashes in either would miss.
        Contact contact1 = contacts.get(contact.phonenumber);
        if (contact1 != null) {
            // The name of the existing entry fills the placeholder in the warning text.
            String message = String.format(getResources().getString(R.string.dialog_duplicate_phone_number_manually_add), contact1.getName());
            BasicDialogData data = new BasicDialogData(
                    getResources().getString(R.string.dialog_duplicate_phone_number_title),
                    message,
                    getResources().getString(R.string.dialog_yes),
                    getResources().getString(R.string.dialog_cancel)
            );
            openDialog(data, "dialog_contacts_duplicate", null);
        } else {
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {

        // Checked on each add; once the user has agreed, the request goes out without asking.
        if (!SharedPreferenceUtils.getPhonebookPrivacyAgreed(this, "phonebook_privacy_add")) {
            BasicDialogData data = new BasicDialogData(
                    getResources().getString(R.string.dialog_add_phone_book_privacy_title),
                    getResources().getString(R.string.dialog_add_phone_book_privacy_content),
                    getResources().getString(R.string.agree),
                    getResources().getString(R.string.dialog_cancel)
            );
            openDialog(data, "import_friend_phone_book_privacy", null);
        } else {
            ApiChildCallback.getInstance().postAddContact(this, mChild.child._id, contact, mApiCallback);
        }
    }

    /**
     * Puts the data into the dialog's arguments and attaches the shared listener; the tag is how
     * that listener later knows which dialog was answered.
     */
    private void openDialog(BasicDialogData data, String tag, Drawable drawable) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), data);

        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(bundle);
        customBasicDialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        customBasicDialogFragment.showDialog(getSupportFragmentManager(), tag, drawable);
    }

}
