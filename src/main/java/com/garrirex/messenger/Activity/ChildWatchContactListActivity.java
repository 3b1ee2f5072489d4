/*
 * Lists the contacts stored on a child's watch and lets the user search them by name, open one for
 * editing, delete one by long press, or add contacts in three ways. The child comes from the
 * intent extras under Child.TAG, and the list is requested in onCreate. mApiCallback rebuilds both
 * list (every contact) and listMap (phone number to contact), then hands list to the adapter. The
 * add screens receive listMap, and the friend-list route also receives list. A successful delete,
 * or any screen returning RESULT_OK, requests the same list again, so the display is always
 * rebuilt from the server response.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.PhoneBookListAdapter;
import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.CustomListDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Contact;
import com.garrirex.messenger.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildWatchContactListActivity extends ToolbarActivity implements SearchView.OnQueryTextListener, OnAdapterItemClickListener {
    public static final String TAG = ChildWatchContactListActivity.class.getSimpleName();

    /**
     * These codes only tell the launched screens apart; onActivityResult reloads on RESULT_OK
     * without checking which code came back.
     */
    private final int REQUEST_PROFILE = 1000;
    private final int REQUEST_IMPORT_CONTACT = 1001;
    private final int REQUEST_ADD_CONTACT_MANUAL = 1002;
    private final int REQUEST_ADD_CONTACT_FROM_FRIEND_LIST = 1003;

    private SearchView searchView;

    private RecyclerView recyclerView;
    private PhoneBookListAdapter mAdapter;
    /**
     * Full, unfiltered contact list from the last successful load; search results are always
     * computed from it.
     */
    private ArrayList<Contact> list = new ArrayList<>();
    /**
     * Maps phone number to contact for contacts with a non-empty number only; passed to the add
     * screens as "phone_numbers_set".
     */
    private HashMap<String, Contact> listMap = new HashMap<>();
    private Child mChild;
    /**
     * Set by a tap or long press; the delete confirmation later reads its phonenumber.
     */
    private Contact selectContact;

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int requestCode, Object response) {
            JSONObject responseJson = (JSONObject) response;
            // A response is handled only when "success" is present and true; otherwise nothing
            // changes, and onFailure is also empty.
            if (responseJson.has("success") && responseJson.optBoolean("success", false)) {
                switch (requestCode) {
                    // contact list loaded
                    case ApiConstant.GET_CHILD_WATCH_CONTACT_LIST:
                        // Cleared first so a reload replaces the list and map instead of appending to them.
                        list.clear();
                        listMap.clear();
                        JSONArray contactArray = responseJson.optJSONArray("contacts");
                        for (int i = 0; i < contactArray.length(); i++) {
                            Contact contact = new Contact(contactArray.optJSONObject(i));
                            list.add(contact);
                            // A contact without a number stays in list but is left out of listMap.
                            // If two contacts share a number, both stay in list, but the later one
                            // replaces the earlier in listMap.
                            if(!TextUtils.isEmpty(contact.phonenumber)){
                                listMap.put(contact.phonenumber,contact);
                            }
                        }
                        // Shows the full reloaded list; any text still in the search box is not
                        // applied again here.
                        mAdapter.setData(list);
                        break;
                    // contact deleted, reload the list
                    case ApiConstant.DELETE_CHILD_CONTACT:
                        // After a delete, the list is fetched again instead of removing the entry
                        // locally, which rebuilds list and listMap from the server.
                        ApiChildCallback.getInstance().getChildWatchContactList(ChildWatchContactListActivity.this, mChild.child._id, mApiCallback);
                        break;
                }
            }
        }

        @Override
        public void onFailure(int requestCode, Object response, Context context) {

        }
    };

    private final CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            // The dialog tag picks the action; "delete_child_phone_book" is the tag that
            // OnItemLongClick opens its dialog with.
            switch (dialog.getTag()) {
                case "delete_child_phone_book":
                    ApiChildCallback.getInstance().deleteChildWatchContact(ChildWatchContactListActivity.this, selectContact.phonenumber, mChild.child._id, mApiCallback);
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {

        }
    };

    private final CustomListDialogFragment.OnListDialogClick onListDialogClick = new CustomListDialogFragment.OnListDialogClick() {

        @Override
        public void onListDialogClick(int position) {
            // Every option gets the child and listMap. The positions follow the order of entries
            // in openAddContactDialog: 0 import, 1 add manually, 2 add from the friend list.
            Bundle bundle = new Bundle();
            bundle.putParcelable(Child.TAG, mChild);
            bundle.putSerializable("phone_numbers_set", listMap);
            switch (position) {
                case 0:
                    startActivityForResult(new Intent().setClass(ChildWatchContactListActivity.this, ImportPhoneBookActivity.class).putExtras(bundle), REQUEST_IMPORT_CONTACT);
                    break;
                case 1:
                    startActivityForResult(new Intent().setClass(ChildWatchContactListActivity.this, AddContactActivity.class).putExtras(bundle), REQUEST_ADD_CONTACT_MANUAL);
                    break;
                case 2:
                    // Only the friend-list route is also given a type marker and the full contact
                    // list.
                    bundle.putSerializable(ImportFriendListActivity.Type.class.getSimpleName(), ImportFriendListActivity.Type.TYPE_ADD_CONTACT);
                    bundle.putSerializable("list",list);
                    startActivityForResult(new Intent().setClass(ChildWatchContactListActivity.this, ImportFriendListActivity.class).putExtras(bundle), REQUEST_ADD_CONTACT_FROM_FRIEND_LIST);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_friend_list);

        // mChild is assigned only when the extra is present; the load below and every later
        // request read mChild.child._id.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Child.TAG)) {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }

        initToolbar(getResources().getString(R.string.title_child_watch_phone_book), null, R.drawable.new_icon_add);
        initView();

        // Requested after initView, so mAdapter exists when the response is handled.
        ApiChildCallback.getInstance().getChildWatchContactList(this, mChild.child._id, mApiCallback);
    }

    private void initView() {
        // Hides ll_title from the layout, which this screen otherwise reuses.
        findViewById(R.id.ll_title).setVisibility(View.GONE);
        setImgRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddContactDialog();
            }
        });
        searchView = findViewById(R.id.search_view);

        initSearchBar();

        recyclerView = findViewById(R.id.recyclerview);
        mAdapter = new PhoneBookListAdapter(this);
        mAdapter.setOnAdapterItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    private void initSearchBar() {
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);

        searchView.setQueryHint(getResources().getString(R.string.search));
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.BLACK);
        searchEditText.setHintTextColor(getResources().getColor(R.color.gray_new_search_hint));
        ImageView searchViewIcon = searchView.findViewById(R.id.search_button);
        searchViewIcon.setColorFilter(getResources().getColor(R.color.gray_new_search_hint), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any screen that returns RESULT_OK triggers a full reload; a cancelled screen leaves the
        // list as it is.
        if (resultCode == RESULT_OK) {
            ApiChildCallback.getInstance().getChildWatchContactList(this, mChild.child._id, mApiCallback);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to SearchView; filtering already happens on each
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // An empty query restores the full list; anything else shows a filtered copy, so list
        // itself is never altered by searching.
        if (!TextUtils.isEmpty(s)) {
            mAdapter.setData(getFilterList(s));
        } else {
            mAdapter.setData(list);
        }
        return false;
    }

    private ArrayList<Contact> getFilterList(String keyword) {
        ArrayList<Contact> filterList = new ArrayList<>();

        for (Contact contact : list) {
            // Case-insensitive substring match on the name only. For example, "an" matches both
            // "Dana" and "ANNA", while searching by phone number finds nothing.
            if (contact.getName().toLowerCase().contains(keyword.toLowerCase()))
                filterList.add(contact);
        }

        return filterList;
    }

    @Override
    public void OnItemClick(Parcelable object) {
        // The adapter's item is cast back to Contact and kept for the edit screen or the delete
        // dialog.
        selectContact = (Contact) object;

        Bundle bundle = new Bundle();
        bundle.putParcelable(Child.TAG, mChild);
        bundle.putParcelable(Contact.TAG, selectContact);

        startActivityForResult(new Intent().setClass(this, ContactEditActivity.class).putExtras(bundle), REQUEST_PROFILE);
    }

    @Override
    public void OnItemLongClick(Parcelable object) {
        selectContact = (Contact) object;

        BasicDialogData basicDialogData = new BasicDialogData(getResources().getString(R.string.dialog_warning), getResources().getString(R.string.dialog_delete_child_phone_book_constant), getResources().getString(R.string.dialog_yes), getResources().getString(R.string.dialog_cancel));

        // This tag must match the case in customDialogFragmentListener, or the positive click does
        // nothing.
        openDialog(basicDialogData, "delete_child_phone_book", null);
    }


    private void openAddContactDialog() {
        // This local list hides the field of the same name; its order fixes the positions handled
        // in onListDialogClick.
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.phone_book_import));
        list.add(getResources().getString(R.string.phone_book_add_manual));
        list.add(getResources().getString(R.string.phone_book_add_message));
        openListDialog(list);
    }

    private void openDialog(BasicDialogData basicDialogData, String tag, Drawable drawable) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), basicDialogData);

        CustomBasicDialogFragment customBasicDialogFragment = new CustomBasicDialogFragment();
        customBasicDialogFragment.setArguments(bundle);
        customBasicDialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        customBasicDialogFragment.showDialog(getSupportFragmentManager(), tag, drawable);
    }

    private void openListDialog(ArrayList<String> list) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", list);
        CustomListDialogFragment fragment = new CustomListDialogFragment();
        fragment.setArguments(bundle);
        fragment.setOnListDialogClick(onListDialogClick);
        // Shown with no tag; the chosen row arrives through onListDialogClick.
        fragment.show(getSupportFragmentManager(), null);
    }
}
