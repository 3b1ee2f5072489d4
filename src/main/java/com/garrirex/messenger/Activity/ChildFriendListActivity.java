/*
 * Lists a child's confirmed friends and lets the viewer search, delete or add them. loadData runs
 * the child profile request and the friend-list request together, stores the fresh profile and the
 * full list, and shows it. Search then filters that stored list by name. A long press opens a
 * delete confirmation. On confirm, the delete is refused when the friend matches a master of the
 * child with relation 10 or 20; otherwise it is deleted over the network and the list reloads. The
 * add button opens a three-choice dialog that starts import, email or QR-code screens, and any
 * return from those reloads the data.
 */
package com.garrirex.messenger.Activity;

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

import com.garrirex.messenger.Adapter.ChildFriendListAdapter;
import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.CustomListDialogFragment;
import com.garrirex.messenger.DialogFragment.LoadingProgressDialog;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.Friend;
import com.garrirex.messenger.Module.Master;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.ApiCallbackHandler;

import java.util.ArrayList;

import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.DoneFilter;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;
import org.jdeferred2.multiple.MultipleResults2;
import org.jdeferred2.multiple.OneReject;

public class ChildFriendListActivity extends ToolbarActivity implements SearchView.OnQueryTextListener,
        OnAdapterItemClickListener, CustomDialogFragmentListener, CustomListDialogFragment.OnListDialogClick {
    public static final String TAG = ChildFriendListActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private ChildFriendListAdapter mAdapter;
    private SearchView searchView;
    /**
     * Must arrive in the intent under Child.TAG, because onCreate reads its name straight away.
     * loadData later replaces its inner child with the freshly fetched profile.
     */
    private Child mChild;
    /**
     * Set by the last long press and read when the delete dialog's positive button fires.
     */
    private Friend selectFriend;
    /**
     * The three request codes are passed to startActivityForResult, but onActivityResult reloads
     * without checking which one came back.
     */
    public final int REQUEST_IMPORT = 1000;
    public final int REQUEST_EMAIL = 1001;
    public final int REQUEST_QR_CODE = 1002;

    // store all friends
    private ArrayList<Friend> list = new ArrayList<>();

    /**
     * Combines several promises so that one done, fail or always callback covers all of them.
     */
    private DeferredManager dm = new DefaultDeferredManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_friend_list);

        // Initialize the UI
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Child.TAG)) {
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
        }
        // The title is the formatted child-friend-list string filled with the child's name. The
        // right-side add icon is wired in initView.
        initToolbar(String.format(getResources().getString(R.string
                .title_child_friend_list), mChild.child.getName()), null, R.drawable.new_icon_add);
        initView();

        // Load Data
        loadData();
    }

    private void loadData() {
        // Shown here and hidden in the always callback, so it closes on both success and failure.
        LoadingProgressDialog.getInstance().show(ChildFriendListActivity.this);
        // when() waits for both promises. The done result holds the profile first and the filtered
        // friend list second, and fail receives a OneReject holding the rejected value.
        dm.when(NetworkService.getUserProfile(ChildFriendListActivity.this, mChild.child._id),
                getConfirmedChildFriendList())
                .then(new DoneCallback<MultipleResults2<User, ArrayList<Friend>>>() {
                    @Override
                    public void onDone(MultipleResults2<User, ArrayList<Friend>> result) {
                        // Refreshes the child so the masters checked before a delete reflect the
                        // server.
                        mChild.child = result.getFirst().getResult();
                        // Keeps the full list; search filters from it, and an empty query restores
                        // it.
                        list = result.getSecond().getResult();
                        mAdapter.setData(list);
                    }
                })
                .fail(new FailCallback<OneReject<Object>>() {
                    @Override
                    public void onFail(OneReject<Object> result) {
                        ApiCallbackHandler.handleOnFailure(ChildFriendListActivity.this, result.getValue());
                    }
                })
                .always(new AlwaysCallback<MultipleResults2<User, ArrayList<Friend>>, OneReject<Object>>() {
                    @Override
                    public void onAlways(Promise.State state, MultipleResults2<User, ArrayList<Friend>> mResult,
                                         OneReject<Object> oReject) {
                        LoadingProgressDialog.getInstance().hide();
                    }
                });
    }

    /**
     * Narrows the server list with a filter, so callers only ever see friends whose confirm flag
     * is true. For example, 5 friends with 2 unconfirmed yields 3.
     */
    private Promise<ArrayList<Friend>, Exception, Double> getConfirmedChildFriendList() {
        return NetworkService.getChildFriendList(ChildFriendListActivity.this, mChild.child._id)
                .filter(new DoneFilter<ArrayList<Friend>, ArrayList<Friend>>() {
                    @Override
                    public ArrayList<Friend> filterDone(ArrayList<Friend> result) {
                        ArrayList<Friend> confirmedList = new ArrayList<>();
                        for (Friend friend : result) {
                            if (friend.confirm) {
                                confirmedList.add(friend);
                            }
                        }
                        return confirmedList;
                    }
                });
    }

    private void initView() {
        setImgRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order of these options must match the positions handled in
                // onListDialogClick: 0 import, 1 email, 2 QR code.
                ArrayList<String> options = new ArrayList<>();
                options.add(getResources().getString(R.string.add_child_friend_dialog_import));
                options.add(getResources().getString(R.string.add_child_friend_dialog_email));
                options.add(getResources().getString(R.string.add_child_friend_dialog_qr_code));

                openListDialog(options);
            }
        });

        searchView = findViewById(R.id.search_view);
        initSearchBar();

        recyclerView = findViewById(R.id.recyclerview);
        mAdapter = new ChildFriendListAdapter(this, getSupportFragmentManager());
        mAdapter.setOnAdapterItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    private void initSearchBar() {
        searchView.setOnQueryTextListener(this);
        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.search));

        // Reaches into the SearchView's own views by their appcompat ids to recolor the text, the
        // hint and the search icon.
        EditText searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setHintTextColor(getResources().getColor(R.color.gray_new_search_hint));

        ImageView searchButton = searchView.findViewById(R.id.search_button);
        searchButton.setColorFilter(getResources().getColor(R.color.gray_new_search_hint), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any returning screen, whatever the request or result code, cancellation
        // included.
        loadData();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView's default behavior.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        ArrayList<Friend> filterList;
        // Filtering is live on each keystroke; clearing the query shows the stored list again.
        if(!TextUtils.isEmpty(s)) {
            filterList = getFilterList(s);
            mAdapter.setData(filterList);
        }
        else {
            mAdapter.setData(list);
        }

        return false;
    }

    /**
     * Matches case-insensitively on a substring of the friend's name, using the default locale.
     * For example, "AN" matches "Daniel".
     */
    private ArrayList<Friend> getFilterList(String keyword) {
        ArrayList<Friend> filterList = new ArrayList<>();
        String lowerKeyword = keyword.toLowerCase();
        for (Friend friend : list) {
            if (friend.friend.getName().toLowerCase().contains(lowerKeyword)) {
                filterList.add(friend);
            }
        }

        return filterList;
    }

    @Override
    public void OnItemClick(Parcelable object) {
        // ignore
    }

    @Override
    public void OnItemLongClick(Parcelable object) {
        // Assumes the adapter passes Friend objects; the selection is kept for the dialog
        // callback.
        selectFriend = (Friend) object;
        // The tag "delete_child_friend" is what onDialogPositiveClick switches on to run the
        // delete.
        openDialog(new BasicDialogData(
                getResources().getString(R.string.dialog_warning),
                getResources().getString(R.string.dialog_delete_child_friend_constant),
                getResources().getString(R.string.dialog_yes),
                getResources().getString(R.string.dialog_cancel)),
                "delete_child_friend",
                null);
    }

    /**
     * The listener is this activity, so button presses come back to onDialogPositiveClick and
     * onDialogNegativeClick along with the given tag.
     */
    private void openDialog(BasicDialogData data, String tag, Drawable icon) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), data);

        CustomBasicDialogFragment dialogFragment = new CustomBasicDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setCustomDialogFragmentListener(this);
        dialogFragment.showDialog(getSupportFragmentManager(), tag, icon);
    }

    /**
     * No tag is needed because the choice comes back through onListDialogClick as a position.
     */
    private void openListDialog(ArrayList<String> lists) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", lists);

        CustomListDialogFragment listDialogFragment = new CustomListDialogFragment();
        listDialogFragment.setArguments(bundle);
        listDialogFragment.setOnListDialogClick(this);
        listDialogFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialogFragment) {
        // Only "delete_child_friend" is acted on. The "delete_friend_reject" notice has no branch,
        // so closing it does nothing.
        switch(dialogFragment.getTag()) {
            case "delete_child_friend": {
                // check if the friend is a parent/ co-parent
                boolean isParentOrCoParent = false;
                // Compares the friend's user id with each master's major id and stops at the first
                // match with relation 10 or 20.
                for(Master master : mChild.child.masters) {
                    if(selectFriend.friend._id.equals(master.major) && (master.relation == 10 || master.relation == 20)) {
                        isParentOrCoParent = true;
                        break;
                    }
                }

                if(isParentOrCoParent) {
                    // Instead of deleting, shows a notice with the green info icon.
                    openDialog(new BasicDialogData(
                                    getResources().getString(R.string.dialog_delete_manager_reject_content),
                                    getResources().getString(R.string.dialog_ok),
                                    ""),
                            "delete_friend_reject",
                            getResources().getDrawable(R.drawable.new_icon_info_green));
                }
                else {
                    LoadingProgressDialog.getInstance().show(ChildFriendListActivity.this);
                    // Deletes by the friend record's own id, while the master check above used the
                    // friend user's id.
                    NetworkService.deleteChildFriend(ChildFriendListActivity.this, selectFriend._id)
                            .then(new DoneCallback<String>() {
                                @Override
                                public void onDone(String result) {
                                    // Reloading re-fetches the profile and the confirmed list, so
                                    // the deleted friend disappears.
                                    loadData();
                                }
                            })
                            .fail(new FailCallback<Exception>() {
                                @Override
                                public void onFail(Exception result) {
                                    ApiCallbackHandler.handleOnFailure(ChildFriendListActivity.this, result);
                                }
                            })
                            .always(new AlwaysCallback<String, Exception>() {
                                @Override
                                public void onAlways(Promise.State state, String result, Exception reject) {
                                    LoadingProgressDialog.getInstance().hide();
                                }
                            });
                }
            } break;
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialogFragment) {
        // Cancelling the delete only closes the dialog.
        switch(dialogFragment.getTag()) {
            case "delete_child_friend": {

            } break;
        }
    }

    @Override
    public void onListDialogClick(int position) {
        Bundle bundle = new Bundle();
        // Every choice receives the current child.
        bundle.putParcelable(Child.TAG, mChild);
        switch (position) {
            case 0: {
                bundle.putSerializable(ImportFriendListActivity.Type.class.getSimpleName(),
                        ImportFriendListActivity.Type.TYPE_ADD_FRIEND);
                // Sends the full stored list, not the search-filtered one.
                bundle.putSerializable("list", list); // pass the current friend list
                startActivityForResult(new Intent().setClass(ChildFriendListActivity.this, ImportFriendListActivity.class)
                                .putExtras(bundle),
                        REQUEST_IMPORT);
            } break;
            case 1: {
                startActivityForResult(new Intent().setClass(ChildFriendListActivity.this, EmailAddFriendActivity.class).
                        putExtras(bundle), REQUEST_EMAIL);
            } break;
            case 2: {
                startActivityForResult(new Intent().setClass(ChildFriendListActivity.this, QRCodeScanActivity.class).
                                putExtras(bundle),
                        REQUEST_QR_CODE);
            } break;
        }
    }
}
