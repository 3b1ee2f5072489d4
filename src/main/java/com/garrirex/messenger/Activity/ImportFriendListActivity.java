/*
 * Lets the user pick entries from a friend list, either to add them as friends of a child account
 * or to pass them on to a phone-book add screen, as chosen by the Type extra. onCreate reads the
 * child, the type and a contact map from the intent, builds the views, then loads two friend lists
 * through jdeferred promises. It marks, merges or greys out entries depending on the mode.
 * alFriend holds the loaded entries, and the isCheck flags on their User objects drive the
 * selection count, select-all, search and import. Import either posts the chosen accounts and
 * shows a success dialog, or forwards the chosen users to AddPhoneBookDetailActivity. A RESULT_OK
 * from either path finishes this screen with RESULT_OK.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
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

import com.garrirex.messenger.Adapter.ImportFriendListAdapter;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Contact;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.ApiCallbackHandler;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.DoneFilter;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;
import org.jdeferred2.multiple.MultipleResults2;
import org.jdeferred2.multiple.OneReject;

public class ImportFriendListActivity extends ToolbarActivity implements SearchView.OnQueryTextListener, View.OnClickListener, CustomDialogFragmentListener {
    public final static String TAG = ImportFriendListActivity.class.getSimpleName();
    /**
     * Request code for AddPhoneBookDetailActivity, checked again in onActivityResult.
     */
    public static final int REQUEST_ADD_PHONE_BOOK = 1000;
    private RecyclerView recyclerView;
    private ImportFriendListAdapter mAdapter;
    private SearchView searchView;

    private Child mChild;
    private TextView tvImportNum;
    /**
     * Default mode when the intent carries no Type extra.
     */
    private Type type = Type.TYPE_ADD_FRIEND;
    /**
     * The full loaded list, with no search filter applied. It is typed Object, but the loaders and
     * mergeFriends cast every entry to Friend, while getUserFromList also accepts Child.
     */
    private ArrayList<Object> alFriend = new ArrayList<>();
    /**
     * The child's own friends, filled only in contact mode when the child is not the current user,
     * and merged into alFriend.
     */
    private ArrayList<Friend> childFriends = new ArrayList<>();
    /**
     * Read from the intent and passed on unchanged to AddPhoneBookDetailActivity under the same
     * key.
     */
    private HashMap<String, Contact> contacts = new HashMap<>();

    /**
     * Used to run two friend-list requests at once and wait for both.
     */
    private DeferredManager dm = new DefaultDeferredManager();

    public enum Type {
        TYPE_ADD_FRIEND,
        TYPE_ADD_CONTACT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_friend_list);
        // Each extra is optional, and a missing one leaves the field's default.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(Child.TAG)) {
                mChild = getIntent().getExtras().getParcelable(Child.TAG);
            }
            if (getIntent().getExtras().containsKey(Type.class.getSimpleName())) {
                type = (Type) getIntent().getExtras().getSerializable(Type.class.getSimpleName());
            }
            if (getIntent().getExtras().containsKey("phone_numbers_set")) {
                contacts = (HashMap<String, Contact>) getIntent().getExtras().getSerializable("phone_numbers_set");
            }
        }
        // The title depends on the mode, and the right-hand toolbar text is the select-all action
        // handled in initView.
        initToolbar(type.equals(Type.TYPE_ADD_FRIEND) ? getResources().getString(R.string.title_your_friend) : getResources().getString(R.string.title_phone_book_add_from_friend), null, getResources().getString(R.string.add_Child_friend_select_all));

        // The views and adapter are created before loading, because the load callbacks call
        // mAdapter.setData.
        initView();
        if (type.equals(Type.TYPE_ADD_FRIEND)) {
            loadDataAddFriend();
        } else {
            loadDataAddContact();
        }
    }

    @SuppressWarnings("Convert2Lambda")
    private void loadDataAddFriend() {
        LoadingProgressDialog.getInstance().show(this);
        // Both requests run at the same time. then fires only when both succeed, and fail receives
        // the first rejection. The child is removed from both lists by getFriendList.
        dm.when(getFriendList("", "1"), getFriendList(mChild.child._id, "0")).
                then(new DoneCallback<MultipleResults2<ArrayList<Friend>, ArrayList<Friend>>>() {
                    @SuppressWarnings("Convert2Lambda")
                    @Override
                    public void onDone(MultipleResults2<ArrayList<Friend>, ArrayList<Friend>> result) {

                        // Cleared first so that running this again does not append duplicates.
                        alFriend.clear();
                        alFriend.addAll(result.getFirst().getResult());
                        // Indexes the child's friends by friend id so each lookup below is a map
                        // hit rather than a list scan.
                        Map<String, Friend> childFriendMap = new HashMap<>();
                        for (Friend f : result.getSecond().getResult()) {
                            childFriendMap.put(f.friend._id, f);
                        }
                        try {
                            for (int i = 0; i < alFriend.size(); i++) {
                                Friend friend = (Friend) alFriend.get(i);
                                // An entry is greyed out when the child already has that friend or
                                // when that friend's allowAddDeleteFriends is false. Select-all
                                // then skips it. Any exception in this loop is printed, and the
                                // list is still handed to the adapter.
                                if (childFriendMap.containsKey(friend.friend._id) || !friend.friend.allowAddDeleteFriends) {
                                    friend.isActivited = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mAdapter.setData(alFriend);
                    }

                }).
                fail(new FailCallback<OneReject<Object>>() {
                    @Override
                    public void onFail(OneReject<Object> oneReject) {
                        ApiCallbackHandler.handleOnFailure(ImportFriendListActivity.this, oneReject.getReject());
                    }
                }).always(new AlwaysCallback<MultipleResults2<ArrayList<Friend>, ArrayList<Friend>>, OneReject<Object>>() {
            @Override
            public void onAlways(Promise.State state, MultipleResults2<ArrayList<Friend>, ArrayList<Friend>> results, OneReject<Object> oneReject) {
                // Runs after either success or failure. The dialog is hidden only while the
                // activity is still alive.
                if (!isFinishing()) {
                    LoadingProgressDialog.getInstance().hide();
                }
            }
        });
    }

    @SuppressWarnings("Convert2Lambda")
    private void loadDataAddContact() {
        alFriend.clear();
        childFriends.clear();
        // When the child is the signed-in user, one list is enough. Otherwise the user's list and
        // the child's list are fetched together and merged.
        if (mChild.child._id.equals(SharedPreferenceUtils.getUserID(this))) {
            LoadingProgressDialog.getInstance().show(this);
            NetworkService.getFriendList(this, "", "1")
                    .then(new DoneCallback<ArrayList<Friend>>() {
                        @Override
                        public void onDone(ArrayList<Friend> friends) {
                            alFriend.addAll(friends);
                            mAdapter.setData(alFriend);
                        }
                    })
                    .fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception e) {
                            ApiCallbackHandler.handleOnFailure(ImportFriendListActivity.this, e);
                        }
                    })
                    .always(new AlwaysCallback<ArrayList<Friend>, Exception>() {
                        @Override
                        public void onAlways(Promise.State state, ArrayList<Friend> resolved, Exception rejected) {
                            if (!isFinishing()) {
                                LoadingProgressDialog.getInstance().hide();
                            }
                        }
                    });
        } else {
            LoadingProgressDialog.getInstance().show(this);
            dm.when(getFriendList("", "1"), getFriendList(mChild.child._id, "1"))
                    .then(new DoneCallback<MultipleResults2<ArrayList<Friend>, ArrayList<Friend>>>() {
                        @Override
                        public void onDone(MultipleResults2<ArrayList<Friend>, ArrayList<Friend>> result) {
                            alFriend.addAll(result.getFirst().getResult());
                            childFriends.addAll(result.getSecond().getResult());
                            // mergeFriends must run before setData so that the adapter sees the
                            // merged list.
                            mergeFriends();
                            mAdapter.setData(alFriend);
                        }
                    })
                    .fail(new FailCallback<OneReject<Object>>() {
                        @Override
                        public void onFail(OneReject<Object> oneReject) {
                            ApiCallbackHandler.handleOnFailure(ImportFriendListActivity.this, oneReject.getReject());
                        }
                    })
                    .always(new AlwaysCallback<MultipleResults2<ArrayList<Friend>, ArrayList<Friend>>, OneReject<Object>>() {
                        @Override
                        public void onAlways(Promise.State state, MultipleResults2<ArrayList<Friend>, ArrayList<Friend>> results, OneReject<Object> oneReject) {
                            if (!isFinishing()) {
                                LoadingProgressDialog.getInstance().hide();
                            }
                        }
                    });
        }
    }

    /**
     * Removes from alFriend every entry whose friend id also appears in childFriends, then appends
     * the child's entries. For example, user [A, B, C] and child [B, D] give [A, C, B, D], where B
     * is now the child's Friend object.
     */
    private void mergeFriends() {
        Map<String, Friend> mapFriend = new HashMap<>();
        for (Friend f : childFriends) {
            mapFriend.put(f.friend._id, f);
        }
        Iterator iterator = alFriend.iterator();
        while (iterator.hasNext()) {
            Object friendObject = iterator.next();
            User tmpUser = new User();
            if (mapFriend.containsKey(((Friend) friendObject).friend._id)) {
                iterator.remove();
            }
        }
        alFriend.addAll(childFriends);
    }

    private void initView() {
        setTvRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select-all checks every Friend entry that is still active, and every non-Friend
                // entry unconditionally, then refreshes the list and the count label.
                for (Object object : alFriend) {
                    if (object instanceof Friend) {
                        if (((Friend) object).isActivited) {
                            getUserFromList(object).isCheck = true;
                        }
                    } else {
                        getUserFromList(object).isCheck = true;
                    }
                }
                mAdapter.notifyDataSetChanged();
                tvImportNum.setText(String.format(getResources().getString(type.equals(Type.TYPE_ADD_FRIEND) ? R.string.add_child_import : R.string.phone_book_add_messenger_friend), getSelectList().size()));
            }
        });
        searchView = findViewById(R.id.search_view);
        initSearchBar();

        tvImportNum = findViewById(R.id.tv_import);
        tvImportNum.setOnClickListener(this);
        // alFriend is still empty here, since loading starts after initView, so the label starts
        // at 0.
        tvImportNum.setText(String.format(getResources().getString(type.equals(Type.TYPE_ADD_FRIEND) ? R.string.add_child_import : R.string.phone_book_add_messenger_friend), getSelectList().size()));

        recyclerView = findViewById(R.id.recyclerview);
        mAdapter = new ImportFriendListAdapter(this);
        recyclerView.setAdapter(mAdapter);
        // Each switch toggle in a row updates that row's User.isCheck through
        // onSwitchClickListener.
        mAdapter.setOnClickListener(onSwitchClickListener);
    }

    private void initSearchBar() {
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search));
        // Reaches the SearchView's inner text field and search icon through appcompat's own view
        // ids to recolour them.
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(Color.BLACK);
        searchEditText.setHintTextColor(getResources().getColor(R.color.gray_new_search_hint));
        ImageView magImage = searchView.findViewById(androidx.appcompat.R.id.search_button);
        magImage.setColorFilter(getResources().getColor(R.color.gray_new_search_hint), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_import:
                // Friend mode sends only account strings to the server. Contact mode passes the
                // full User objects, the child and the contact map to the next screen.
                if (type.equals(Type.TYPE_ADD_FRIEND)) {
                    ArrayList<String> al = new ArrayList<>();
                    for (Object object : getSelectList()) {
                        User tmpUser = getUserFromList(object);
                        al.add(tmpUser.getUserAccount());
                    }
                    postAddChildFriend(al);
                } else {
                    ArrayList<User> al = new ArrayList<>();
                    for (Object object : getSelectList()) {
                        User tmpUser = getUserFromList(object);
                        al.add(tmpUser);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(User.TAG, al);
                    bundle.putParcelable(Child.TAG, mChild);
                    bundle.putSerializable("phone_numbers_set", contacts);
                    startActivityForResult(new Intent().setClass(this, AddPhoneBookDetailActivity.class).putExtras(bundle), REQUEST_ADD_PHONE_BOOK);
                }
                break;
            default:
                break;
        }
    }

    private void postAddChildFriend(ArrayList<String> alFriendId) {
        LoadingProgressDialog.getInstance().show(this);
        NetworkService
                .postAddChildFriend(this, mChild.child._id, alFriendId)
                .then(new DoneCallback<String>() {
                    @Override
                    public void onDone(String message) {
                        BasicDialogData dialogData = new BasicDialogData(getResources().getString(R.string.dialog_import_friend_success_title), getResources().getString(R.string.dialog_import_friend_success_content),
                                getResources().getString(R.string.dialog_ok), "");
                        openDialog(dialogData, "import_friend_success", getResources().getDrawable(R.drawable.icon_new_check_circle_green));
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception e) {
                        ApiCallbackHandler.handleOnFailure(ImportFriendListActivity.this, e);
                    }
                })
                .always(new AlwaysCallback<String, Exception>() {
                    @Override
                    public void onAlways(Promise.State state, String resolved, Exception rejected) {
                        if (!isFinishing()) {
                            LoadingProgressDialog.getInstance().hide();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen only when the phone-book screen itself reported success.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ADD_PHONE_BOOK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query restores the full list. Selections survive filtering because isCheck
        // lives on the shared User objects, and getSelectList scans alFriend, not the filtered
        // list.
        if (TextUtils.isEmpty(newText)) {
            mAdapter.setData(alFriend);
        } else {
            mAdapter.setData(getFilterList(newText));
        }
        return false;
    }

    /**
     * Keeps entries whose user name contains the filter, ignoring case. For example, "an" keeps
     * "Daniel" and "ANNA". isFilteredOut is true for entries that are kept.
     */
    private ArrayList getFilterList(String filter) {
        ArrayList<Object> newList = new ArrayList<>();
        for (Object object : alFriend) {
            boolean isFilteredOut = false;
            User user = new User();
            if (object instanceof Child) {
                user = ((Child) object).child;
            }
            if (object instanceof Friend) {
                user = ((Friend) object).friend;
            }
            isFilteredOut = user.getName().toLowerCase().contains(filter.toLowerCase());
            if (isFilteredOut) {
                newList.add(object);
            }
        }
        return newList;
    }

    /**
     * Returns the Child's child or the Friend's friend. Any other object gets a new User, so flags
     * set on it are not stored anywhere.
     */
    private User getUserFromList(Object object) {
        User user = new User();
        if (object instanceof Child) {
            user = ((Child) object).child;
        }
        if (object instanceof Friend) {
            user = ((Friend) object).friend;
        }
        return user;
    }

    /**
     * Collects the original alFriend entries whose user is checked, in list order, whatever search
     * filter is showing.
     */
    private ArrayList getSelectList() {
        ArrayList<Object> newList = new ArrayList<>();
        for (Object object : alFriend) {
            User tmpUser = getUserFromList(object);
            if (tmpUser.isCheck) {
                newList.add(object);
            }
        }
        return newList;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialogFragment) {
        // Only the import success dialog acts: OK reports RESULT_OK to the caller and closes this
        // screen.
        switch (dialogFragment.getTag()) {
            case "import_friend_success":
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialogFragment) {

    }

    private void openDialog(BasicDialogData dialogData, String tag, Drawable iconDrawable) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);
        CustomBasicDialogFragment dialogFragment = new CustomBasicDialogFragment();
        dialogFragment.setArguments(bundle);
        // This activity is the listener, so positive clicks reach onDialogPositiveClick above.
        dialogFragment.setCustomDialogFragmentListener(this);
        dialogFragment.showDialog(getSupportFragmentManager(), tag, iconDrawable);
    }

    private View.OnClickListener onSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Expects the clicked view to be a SwitchCompat whose tag is the row's User. The
            // User's isCheck is copied from the switch, and the import count is refreshed.
            User user = (User) view.getTag();
            user.isCheck = ((SwitchCompat) view).isChecked();
            tvImportNum.setText(String.format(getResources().getString(type.equals(Type.TYPE_ADD_FRIEND) ? R.string.add_child_import : R.string.phone_book_add_messenger_friend), getSelectList().size()));
        }
    };

    @SuppressWarnings("Convert2Lambda")
    private Promise<ArrayList<Friend>, Exception, Double> getFriendList(String collectionId, String filter) {
        return NetworkService.getFriendList(this, collectionId, filter).filter(new DoneFilter<ArrayList<Friend>, ArrayList<Friend>>() {
            @SuppressWarnings("Convert2Lambda")
            @Override
            public ArrayList<Friend> filterDone(ArrayList<Friend> friends) {
                ArrayList<Friend> out = new ArrayList<>();
                for (Friend f : friends) {
                    if (!f.friend._id.equals(mChild.child._id)) {
                        out.add(f);
                    }
                }
                return out;
            }
        });
    }

}
