/*
 * Lets the user copy a list of contacts into a child's phone book and upload them. The list
 * arrives as intent extras, together with a map of the child's existing contacts keyed by phone
 * number. When the user taps import, the selection is first checked for repeated numbers. Each
 * selected contact whose number is already in the phone book then gets its own confirmation
 * dialog, one at a time. Once every conflict is resolved, a one-time privacy consent dialog may
 * appear before the selection is posted to the server, and a success dialog closes the screen with
 * RESULT_OK.
 */
package com.garrirex.messenger.Activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.AddPhoneBookDetailAdapter;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Interface.OnEditTextUpdateListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Contact;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.ApiCallbackHandler;
import com.garrirex.messenger.Utils.ContactUtils;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddPhoneBookDetailActivity extends ToolbarActivity implements View.OnClickListener,OnEditTextUpdateListener {
    public static final String TAG = AddContactActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private AddPhoneBookDetailAdapter mAdapter;
    private ArrayList<User> arrayList ;
    private RelativeLayout rlImport;
    private TextView tvImport;
    /**
     * Holds the child's existing phone book, keyed by phone number. It is looked up with each
     * selected contact's phonenumber to find conflicts. The map passed in the "phone_numbers_set"
     * extra replaces the empty default.
     */
    private HashMap<String, Contact> contacts = new HashMap<>();

    /**
     * Holds the existing contacts that clash with the selection. onClick fills it, and
     * askForDuplicate pops one entry per dialog. Because it is a stack, the conflicts are asked
     * about in reverse selection order: if A then B both clash, B is asked first.
     */
    private Stack<Contact> duplicateContacts = new Stack<>();

    /**
     * Holds the contacts that will be uploaded. Each import tap reassigns it from the adapter, and
     * answering cancel to a conflict dialog removes entries from it.
     */
    private ArrayList<Contact> selectContact = new ArrayList<>();
    /**
     * importContact reads mChild.child._id without checking it, so the Child extra has to be
     * present before an import runs.
     */
    private Child mChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phone_book_detail);
        initToolbar(getResources().getString(R.string.title_phone_book_add_from_friend));

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(User.TAG))
                arrayList = (ArrayList<User>) getIntent().getExtras().getSerializable(User.TAG);
            if (getIntent().getExtras().containsKey(Child.TAG))
                mChild = getIntent().getExtras().getParcelable(Child.TAG);
            if(getIntent().getExtras().containsKey("phone_numbers_set"))
                contacts = (HashMap<String,Contact>) getIntent().getExtras().getSerializable("phone_numbers_set");
        }
        initView();
    }

    private void initView() {
        rlImport = findViewById(R.id.rl_import);
        rlImport.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        mAdapter = new AddPhoneBookDetailAdapter(this, this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setData(arrayList);
        tvImport = findViewById(R.id.tv_import);
        tvImport.setOnClickListener(this);
        // Shows how many contacts are currently selected in the import label. OnItemEditTextUpdate
        // refreshes the same text whenever the adapter reports an edit.
        tvImport.setText(String.format(getResources().getString(R.string.phone_book_add_messenger_friend),mAdapter.getValuePhoneBook().size()));

    }
    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestType, Object response) {
            JSONObject jsonObject = (JSONObject) response;
            if (requestType == ApiConstant.POST_IMPORT_CONTACT) {
                if (jsonObject.has("success")) {
                    if (jsonObject.optBoolean("success", false)) {
                    }
                }
            }
        }
        @Override
        public void onFailure(int requestType, Object response, Context context) {
        }
    };

    @Override
    public void onClick (View v){
        switch (v.getId()) {
            case R.id.rl_import:
            case R.id.tv_import:
                // With nothing selected, only a toast is shown and no dialog chain starts.
                if (mAdapter.getValuePhoneBook().size() < 1) {
                    Toast.makeText(this, getResources().getString(R.string.phone_book_detail_no_user_toast), Toast.LENGTH_SHORT).show();
                } else {


                    JSONArray array = new JSONArray();
                    // Takes a fresh snapshot of the adapter's selection on each tap, so edits made
                    // since the last tap are included.
                    selectContact = mAdapter.getValuePhoneBook();

                    // Numbers repeated inside the selection itself block the import completely.
                    // The dialog's listener does nothing, so the user has to change the selection
                    // and tap again.
                    if (checkInputDuplicate()) {
                        openDialog(new BasicDialogData(getResources().getString(R.string.dialog_duplicate_phone_number_title), getResources().getString(R.string.dialog_duplicate_phone_number_input_existing_friends), getResources().getString(R.string.dialog_ok), ""), "dialog_contacts_duplicate", null, new CustomDialogFragmentListener() {
                            @Override
                            public void onDialogPositiveClick(DialogFragment dialog) {
                            }

                            @Override
                            public void onDialogNegativeClick(DialogFragment dialog) {
                            }
                        });
                        return;
                    }

                    // Pairs each selected number with any existing entry in the phone book. Only
                    // the existing contact is pushed; askForDuplicate later finds the matching
                    // selected contact by its number.
                    for (Contact contact : selectContact) {
                        Contact duplicate = contacts.get(contact.phonenumber);
                        if (duplicate != null) {
                            duplicateContacts.push(duplicate);
                        }
                        array.put(contact.toJSONObject());
                    }

                    // Starts the chain of conflict dialogs. When there are no conflicts, this goes
                    // straight on to the privacy check.
                    askForDuplicate();
                }
                break;
        }
    }

    /**
     * Serialises each contact with toJSONObject and posts the array under the child's id. The
     * loading dialog is hidden in always(), so it closes on both success and failure.
     */
    private void importContact(ArrayList<Contact> selectContact) {

        JSONArray selectArray = new JSONArray();

        for (Contact contact : selectContact) {
            selectArray.put(contact.toJSONObject());
        }

        LoadingProgressDialog.getInstance().show(this);
        NetworkService.postImportContact(this, mChild.child._id, selectArray)
                .then((DoneCallback<String>) result -> {
                    // The count shown to the user is the number of contacts actually sent, which
                    // is after any cancelled conflicts were removed.
                    openImportCompleteDialog(selectArray.length());
                })
                .fail((FailCallback<Exception>) e -> {
                    // Skips error handling if the screen is already closing when the request
                    // fails.
                    if (isFinishing())
                        return;

                    ApiCallbackHandler.handleOnFailure(this, e);
                }).always((state, result, e) -> LoadingProgressDialog.getInstance().hide());
    }

    private void openImportCompleteDialog(int size) {
        openDialog(new BasicDialogData(getResources().getString(R.string.dialog_import_phone_book_success_title),
                String.format(getResources().getString(R.string.dialog_import_phone_book_from_friend_success_content), size),
                getResources().getString(R.string.dialog_ok), ""),
                "import_friend_phone_book",
                getResources().getDrawable(R.drawable.icon_new_check_circle_green),
                new CustomDialogFragmentListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        // Only the success dialog's tag ends the screen. Its positive button
                        // reports RESULT_OK to the caller and then finishes.
                        switch (dialog.getTag()) {
                            case "import_friend_phone_book": {
                                AddPhoneBookDetailActivity.this.setResult(Activity.RESULT_OK);
                                AddPhoneBookDetailActivity.this.finish();
                            }
                            break;

                        }
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {

                    }
                });
    }

    /**
     * Finds whether two selected contacts share a phone number. It adds each number to a set and
     * compares the set size with the count seen so far.
     */
    private boolean checkInputDuplicate() {
        if (selectContact.size() == 0)
            return false;

        HashSet<String> phone = new HashSet<>();
        int i = 0;
        for (Contact contact: selectContact) {
            phone.add(contact.phonenumber);

            // i counts the contacts processed so far. For the numbers A, B, A the set sizes are 1,
            // 2, 2 against counts 1, 2, 3, so the third contact makes this return true.
            if (phone.size() < ++i)
                return true;
        }

        return false;
    }

    /**
     * Shows one conflict per call and calls itself again from both dialog buttons. This repeats
     * until the stack is empty, then moves on to the privacy step.
     */
    private void askForDuplicate() {

        // If cancel answers have removed every selected contact, the flow stops here and no upload
        // happens.
        if (selectContact.size() == 0)
            return;

        if (duplicateContacts.size() == 0) {
            showPrivacyDialog();
            return;
        }
        // pop removes the conflict now, so the same conflict is never asked about twice.
        Contact contact = duplicateContacts.pop();

        // The message names the selected contact first and the existing phone book contact second.
        Contact contactByNumber = ContactUtils.findContactByNumber(selectContact, contact.phonenumber);
        openDialog(new BasicDialogData(getResources().getString(R.string.dialog_duplicate_phone_number_title),
                String.format(getResources().getString(R.string.dialog_duplicate_phone_number_existing_friends), contactByNumber.getName(), contact.getName()),
                getResources().getString(R.string.dialog_yes),
                getResources().getString(R.string.dialog_cancel)),
                "dialog_contacts_duplicate",
                null,
                new CustomDialogFragmentListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        // Yes keeps the selected contact, so it is uploaded even though its number
                        // is already in the phone book.
                        askForDuplicate();
                    }
                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                        // Cancel drops the selected contact that has this number from the upload
                        // list before the next conflict is shown.
                        selectContact.remove(contactByNumber);
                        askForDuplicate();
                    }
                });
    }

    @Override
    public void OnItemEditTextUpdate() {
        tvImport.setText(String.format(getResources().getString(R.string.phone_book_add_messenger_friend),mAdapter.getValuePhoneBook().size()));
    }

    /*
     * import phone book privacy dialog
     * */
    private void showPrivacyDialog() {
        // The consent flag is stored under "phonebook_privacy_import". Once it is true, later
        // imports skip the dialog and upload straight away.
        boolean agreed = SharedPreferenceUtils.getPhonebookPrivacyAgreed(this, "phonebook_privacy_import");
        if (!agreed) {
            // This uses the three-argument openDialog, so the answer is handled by
            // customDialogFragmentListener under the privacy tag.
            openDialog(new BasicDialogData(getResources().getString(R.string.dialog_add_phone_book_privacy_title), getResources().getString(R.string.dialog_add_phone_book_privacy_content), getResources().getString(R.string.agree), getResources().getString(R.string.dialog_cancel)), "import_friend_phone_book_privacy", null);
            return;
        }

        importContact(selectContact);
    }

    /**
     * Uses the shared customDialogFragmentListener, which only reacts to the privacy tag. Dialogs
     * that need their own handling use the four-argument version below.
     */
    private void openDialog(BasicDialogData dialogData, String tag, Drawable icon) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);
        CustomBasicDialogFragment fragment = new CustomBasicDialogFragment();
        fragment.setArguments(bundle);
        fragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        fragment.showDialog(getSupportFragmentManager(), tag, icon);
    }

    private void openDialog(BasicDialogData dialogData, String tag, Drawable icon, CustomDialogFragmentListener listener) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);
        CustomBasicDialogFragment fragment = new CustomBasicDialogFragment();
        fragment.setArguments(bundle);
        fragment.setCustomDialogFragmentListener(listener);
        fragment.showDialog(getSupportFragmentManager(), tag, icon);
    }

    private final CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            switch (dialog.getTag()) {
                // Agreeing saves the consent flag before uploading, so the next import goes
                // straight to importContact. Cancel does nothing, so nothing is uploaded.
                case "import_friend_phone_book_privacy": {
                    SharedPreferenceUtils.setPhonebookPrivacyAgreed(AddPhoneBookDetailActivity.this, "phonebook_privacy_import", true);
                    importContact(selectContact);
                }
                break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {

        }
    };

}
