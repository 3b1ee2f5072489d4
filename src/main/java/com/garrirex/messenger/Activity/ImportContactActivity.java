/*
 * Shows the device's phone contacts in a vertical list, and reads them only once READ_CONTACTS is
 * granted. onCreate sets up the toolbar, the RecyclerView and its adapter, then asks the inherited
 * permission checker for access. On grant, the PhoneContactManager is asked for contacts, and it
 * was built with this activity as its callback. The results come back through
 * getPhoneContactListResult, which sorts them by name and gives them to the adapter. On denial a
 * dialog tagged "permission_denied" is shown, and its positive button backs out of the screen.
 */
package com.garrirex.messenger.Activity;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.PhoneContactAdapter;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Manager.PermissionChecker;
import com.garrirex.messenger.Manager.PhoneContactManager;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.ImportContact;
import com.garrirex.messenger.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImportContactActivity extends ToolbarActivity implements PhoneContactManager.OnPhoneContactCallback {
    public final static String TAG = ImportContactActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private PhoneContactAdapter mAdapter;

    private PhoneContactManager phoneContactManager;

    /**
     * Chooses the action by the dialog's tag. Only "permission_denied" does anything on a positive
     * click; other tags and negative clicks are ignored.
     */
    private CustomDialogFragmentListener customDialogFragmentListener = new CustomDialogFragmentListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialogFragment) {
            switch (dialogFragment.getTag()) {
                case "permission_denied":
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialogFragment) {

        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contacts);
        initToolbar(getResources().getString(R.string.title_import_contact), R.drawable.icon_back, null);
        // The second argument registers this activity as the callback, so contact results arrive
        // in getPhoneContactListResult.
        phoneContactManager = new PhoneContactManager(this, this);
        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        mAdapter = new PhoneContactAdapter(this);
        // The adapter must be attached before the permission request below, because a grant can
        // lead straight to mAdapter.setData.
        recyclerView.setAdapter(mAdapter);

        setImgLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImportContactActivity.this.onBackPressed();
            }
        });

        permissionChecker.verifyPermission(this, Manifest.permission.READ_CONTACTS, new PermissionChecker.VerifyPermissionCallback() {
            @Override
            public void onPermissionGranted(String permission) {
                phoneContactManager.getPhoneContactList();
            }

            @Override
            public void onPermissionDeny(String permission) {
                // The negative label is an empty string, so the dialog is built with only an OK
                // choice in mind.
                BasicDialogData dialogData = new BasicDialogData(getResources().getString(R.string.dialog_permission_deny_title), getResources().getString(R.string.dialog_permission_deny_message),
                        getResources().getString(R.string.dialog_ok), "");
                // This tag must match the case in customDialogFragmentListener, or OK will not
                // close the screen.
                openDialog(dialogData, "permission_denied", getResources().getDrawable(R.drawable.new_icon_info_green));
            }
        });
    }

    private void openDialog(BasicDialogData dialogData, String tag, Drawable iconDrawable) {
        Bundle bundle = new Bundle();
        // The dialog data is stored under the BasicDialogData simple class name, which is the key
        // the dialog fragment is given in its arguments.
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);
        CustomBasicDialogFragment dialogFragment = new CustomBasicDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setCustomDialogFragmentListener(customDialogFragmentListener);
        dialogFragment.showDialog(getSupportFragmentManager(), tag, iconDrawable);
    }

    @Override
    public void getPhoneContactListResult(ArrayList<ImportContact> alImportContact) {
        // Sorts the received list in place, ascending by name, ignoring case. For example, "bob"
        // comes before "Carol", which comes before "dave".
        Collections.sort(alImportContact, new Comparator<ImportContact>() {
            @Override
            public int compare(ImportContact c1, ImportContact c2) {
                return c1.name.compareToIgnoreCase(c2.name);           // Ascending
            }
        });
        mAdapter.setData(alImportContact);
    }

}
