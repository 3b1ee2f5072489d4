/*
 * Lets the user pick phone-book entries and send them to the server as contacts of the Child from
 * the starting intent. Once READ_CONTACTS is granted, PhoneContactManager delivers the phone book
 * to getPhoneContactListResult, which builds mList with one Contact per number, drops repeated
 * numbers and sorts by name. Row switches and the select-all button set isCheck on those shared
 * Contact objects. Tapping the import count normalizes and deduplicates the checked entries into
 * newContacts and posts them, after a privacy dialog unless consent was stored earlier. Dialog
 * tags decide what a positive click does: leave after a permission denial, post after consent,
 * return RESULT_OK after success.
 */
package com.garrirex.messenger.Activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.ImportPhoneBookAdapter;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Manager.PermissionChecker;
import com.garrirex.messenger.Manager.PhoneContactManager;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Contact;
import com.garrirex.messenger.Module.ImportContact;
import com.garrirex.messenger.Module.WrapperContact;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.ApiCallbackHandler;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImportPhoneBookActivity extends ToolbarActivity implements PhoneContactManager.OnPhoneContactCallback, SearchView.OnQueryTextListener, View.OnClickListener, CustomDialogFragmentListener {

    public static final String TAG = ImportPhoneBookActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private SearchView searchView;

    private TextView tvImportNum;
    /**
     * Child the import is posted under; it is set only when the intent carries a Child.TAG extra,
     * and postImportContact reads mChild.child._id.
     */
    private Child mChild;

    private ImportPhoneBookAdapter mAdapter;

    /**
     * Every phone-book entry, one per phone number. The same Contact objects are handed to the
     * adapter and scanned by getSelectList, so a switch toggled on a row is seen here.
     */
    private ArrayList<Contact> mList = new ArrayList<>();
    /**
     * Checked contacts after number normalization and deduplication. It is filled on the import
     * tap and read by postImportContact, which may run later from the privacy dialog.
     */
    private ArrayList<Contact> newContacts = new ArrayList<>();

    private PhoneContactManager phoneContactManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_friend_list);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Child.TAG)) {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }
        // The third argument is the right-side toolbar text; its click handler, set in initView,
        // checks every contact.
        initToolbar(getResources().getString(R.string.phone_book_import), null, getResources().getString(R.string.add_Child_friend_select_all));

        initView();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query restores the full list. Otherwise getFilterList builds a new list of the
        // same Contact objects, so checks made while filtering remain when the filter is cleared.
        if(TextUtils.isEmpty(newText)){
            mAdapter.setData(mList);
        }
        else{
            mAdapter.setData(getFilterList(newText));
        }
        return false;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_import:

                // 處理phone number format問題, 只保留數字與 +
                LinkedHashSet<WrapperContact> set = new LinkedHashSet<>();
                for (Contact c: getSelectList()) {
                    // The replacement rewrites phonenumber on the Contact itself, so mList holds
                    // the normalized number afterwards; for example "+886 (2) 1234-5678" becomes
                    // "+886212345678".
                    c.phonenumber = c.phonenumber.replaceAll("[^+0-9]","");
                    set.add(new WrapperContact(c));

                }
                // newContacts is rebuilt on each tap, so an earlier tap's selection does not
                // linger.
                newContacts.clear();
                // The LinkedHashSet keeps the first of any entries that WrapperContact treats as
                // equal, in selection order.
                for (WrapperContact w: set) {
                    newContacts.add(w.unwrap());
                }

                // Posting happens either right away or after the privacy dialog's positive button.
                showPrivacyDialog();

                break;
        }
    }


    private int findIndexContact(Contact contact, ArrayList<Contact> list) {
        for (int i = 0; i < list.size(); i++) {
            Contact c = list.get(i);
            if (contact.phonenumber.equals(c.phonenumber)) {
                return i;
            }
        }
        return -1;
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object object) {
            JSONObject jsonObject = (JSONObject) object;
            if (requestCode == ApiConstant.POST_IMPORT_CONTACT) {
                if (jsonObject.has("success")) {
                    jsonObject.optBoolean("success", false);
                }
            }
        }

        @Override
        public void onFailure(int requestCode, Object jsonObject, Context context) {

        }
    };


    /**
     * Each row's switch carries its Contact as the view tag. The count label is recomputed by
     * scanning all of mList rather than being adjusted by one.
     */
    private View.OnClickListener onSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Contact contact = (Contact) v.getTag();
            if (((SwitchCompat) v).isChecked()) {
                contact.isCheck = true;
            } else {
                contact.isCheck = false;
            }

            tvImportNum.setText(String.format(getResources().getString(R.string.add_child_import), getSelectList().size()));
        }
    };

    /**
     * Consent is stored under the key "phonebook_privacy_import". Until it is true the import
     * waits for the privacy dialog, whose positive click stores it and then posts.
     */
    private void showPrivacyDialog() {
        boolean isAgreed = SharedPreferenceUtils.getPhonebookPrivacyAgreed(ImportPhoneBookActivity.this, "phonebook_privacy_import");
        if (!isAgreed) {
            BasicDialogData privacyDialog = new BasicDialogData(
                    getResources().getString(R.string.dialog_add_phone_book_privacy_title),
                    getResources().getString(R.string.dialog_add_phone_book_privacy_content),
                    getResources().getString(R.string.agree),
                    getResources().getString(R.string.dialog_cancel));
            openDialog(privacyDialog, "import_friend_phone_book_privacy", null);
        } else {
            postImportContact();
        }
    }

    /**
     * Serializes newContacts, shows a blocking progress dialog and posts to the Child's id; the
     * always callback hides the progress dialog after both success and failure. The success dialog
     * reports selectArray.length(), the count actually sent, which can be lower than the number of
     * checked rows when WrapperContact merges entries.
     */
    private void postImportContact() {
        JSONArray selectArray = new JSONArray();

        for (Contact contact: newContacts) {
            selectArray.put(contact.toJSONObject());
        }

        LoadingProgressDialog.getInstance().show(this);

        NetworkService.postImportContact(this, mChild.child._id, selectArray).then(new DoneCallback<String>() {
            @Override
            public void onDone(String result) {
                BasicDialogData basicDialogData = new BasicDialogData(
                        getResources().getString(R.string.dialog_import_phone_book_success_title),
                        String.format(getResources().getString(R.string.dialog_import_phone_book_success_content), selectArray.length()),
                        getResources().getString(R.string.dialog_ok),
                        ""
                );

                openDialog(basicDialogData, "import_phone_book", getResources().getDrawable(R.drawable.icon_new_check_circle_green));
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception e) {
                // Failure handling is skipped when the activity is already finishing.
                if (!isFinishing()) {
                    ApiCallbackHandler.handleOnFailure(ImportPhoneBookActivity.this, e);
                }
            }
        }).always(new AlwaysCallback<String, Exception>() {
            @Override
            public void onAlways(Promise.State state, String resolved, Exception rejected) {
                LoadingProgressDialog.getInstance().hide();
            }
        });
    }

    private void initView() {

        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every contact in mList, including ones hidden by the current search
                // filter, then redraws and sets the count to mList.size() because all are now
                // checked.
                Iterator<Contact> iterator = mList.iterator();
                while (iterator.hasNext()) {
                    Contact user = iterator.next();
                    user.isCheck = true;
                }
                mAdapter.notifyDataSetChanged();
                tvImportNum.setText(String.format(getResources().getString(R.string.add_child_import), mList.size()));
            }
        });

        searchView = findViewById(R.id.search_view);

        initSearchBar();

        tvImportNum = findViewById(R.id.tv_import);
        // Shows zero here, since mList stays empty until the phone book arrives.
        tvImportNum.setText(String.format(getResources().getString(R.string.add_child_import), getSelectList().size()));
        tvImportNum.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        mAdapter = new ImportPhoneBookAdapter(this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(onSwitchClickListener);

        phoneContactManager = new PhoneContactManager(this, this);

        // The phone book is read only after READ_CONTACTS is granted. A denial shows a dialog
        // tagged "permission_denied" whose OK button leaves the activity.
        permissionChecker.verifyPermission(this, Manifest.permission.READ_CONTACTS, new PermissionChecker.VerifyPermissionCallback() {
            @Override
            public void onPermissionGranted(String permission) {
                phoneContactManager.getPhoneContactList();
            }

            @Override
            public void onPermissionDeny(String permission) {
                BasicDialogData basicDialogData = new BasicDialogData(
                        getResources().getString(R.string.dialog_permission_deny_title),
                        getResources().getString(R.string.dialog_permission_deny_message),
                        getResources().getString(R.string.dialog_ok),
                        ""
                );
                openDialog(basicDialogData, "permission_denied", getResources().getDrawable(R.drawable.new_icon_info_green));
            }
        });

    }


    private void initSearchBar() {
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search));
        // Reaches into the SearchView's inner text field and search icon by their appcompat ids to
        // recolor them.
        EditText et = searchView.findViewById(R.id.search_src_text);
        et.setTextColor(Color.BLACK);
        et.setHintTextColor(getResources().getColor(R.color.gray_new_search_hint));
        ImageView icon = searchView.findViewById(R.id.search_button);
        icon.setColorFilter(getResources().getColor(R.color.gray_new_search_hint), PorterDuff.Mode.SRC_ATOP);
    }


    private ArrayList<Contact> getSelectList() {
        ArrayList<Contact> list = new ArrayList<>();
        for (Contact contact : mList) {
            if (contact.isCheck) {
                list.add(contact);
            }
        }
        return list;
    }

    /**
     * Case-insensitive substring match on getName(); for example, the query "an" matches both
     * "Andy" and "Joan".
     */
    private ArrayList<Contact> getFilterList(String query) {
        ArrayList<Contact> list = new ArrayList<>();
        for (Contact contact : mList) {
            if (contact.getName().toLowerCase().contains(query.toLowerCase())) {
                list.add(contact);
            }
        }
        return list;
    }


    /**
     * Every dialog reports back to this activity through onDialogPositiveClick, and the tag passed
     * here is how that method tells them apart.
     */
    private void openDialog(BasicDialogData basicDialogData, String tag, Drawable titleLeftIcon) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), basicDialogData);
        CustomBasicDialogFragment basicDialogFragment = new CustomBasicDialogFragment();
        basicDialogFragment.setArguments(bundle);
        basicDialogFragment.setCustomDialogFragmentListener(this);
        basicDialogFragment.showDialog(getSupportFragmentManager(), tag, titleLeftIcon);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        String tag = dialog.getTag();
        switch (tag) {
            case "permission_denied":
                onBackPressed();
                break;
            case "import_friend_phone_book_privacy":
                // The flag is stored before posting, so later imports skip the privacy dialog.
                SharedPreferenceUtils.setPhonebookPrivacyAgreed(ImportPhoneBookActivity.this, "phonebook_privacy_import", true);
                postImportContact();
                break;
            case "import_phone_book":
                setResult(RESULT_OK);
                finish();
                break;
        }

    }

    /**
     * Declining any dialog does nothing, so a declined privacy prompt keeps the selection and
     * sends nothing.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public void getPhoneContactListResult(ArrayList<ImportContact> list) {
        mList.clear();
        for (ImportContact c : list) {
            for (String str : c.phoneNumbers) {
                Contact contact = new Contact();
                contact.firstname = c.name;
                contact.phonenumber = str;
                mList.add(contact);
            }
        }

        //去除重複號碼
        HashMap<String, Contact> hashMap = new HashMap<>();
        // Keys are the raw numbers, before the import-time normalization, so "0912-345678" and
        // "0912345678" both survive here. When two entries share the same string, the later one in
        // the list replaces the earlier.
        for (Contact contact: mList) {
            hashMap.put(contact.phonenumber, contact);
        }
        mList.clear();
        // HashMap key order is arbitrary, which is why the sort below follows.
        Set<String> keySet = hashMap.keySet();
        for (String s: keySet) {
            mList.add(hashMap.get(s));
        }

        Collections.sort(mList, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                // Case-insensitive by getName(), so "bob" sorts before "Carl".
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        // The adapter receives mList itself rather than a copy made here.
        mAdapter.setData(mList);
    }
}
