/*
 * Offers a two-column grid filled by FennecFamilyGridAdapter in a full-width dialog and reports
 * the index of the tapped cell. Callers take the shared instance from getInstance and open it with
 * showDialog, which stores the callback. onClick reads the index from the tapped view's tag, hands
 * it to the callback and dismisses. onDestroy clears the request flag and the static reference, so
 * the next getInstance call yields a fresh fragment.
 */
package com.garrirex.messenger.DialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.FennecFamilyGridAdapter;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.DividerGridItemDecoration;

public class FennecFamilyDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = FennecFamilyDialogFragment.class.getSimpleName();

    private OnFennecFamilyCallback onFennecFamilyCallback;

    private RecyclerView recyclerView;

    private FennecFamilyGridAdapter fennecFamilyGridAdapter;
    private DividerGridItemDecoration dividerGridItemDecoration;

    private static FennecFamilyDialogFragment fragment;

    /**
     * Set as soon as show has been called; isAdded stays false until the show transaction runs, so
     * this flag stops two quick calls from showing the dialog twice.
     */
    private boolean showRequested;
    /**
     * One instance is shared until it is destroyed. It is created on the first call and reused
     * after that, and a new one is created once the previous one has been destroyed.
     */
    public static FennecFamilyDialogFragment getInstance() {
        if (fragment == null)
            fragment = new FennecFamilyDialogFragment();
        return fragment;
    }

    public interface OnFennecFamilyCallback {
        void OnFennecFamilyCallback(int index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialogfragment_fennec_family, container, false);

        recyclerView = v.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        fennecFamilyGridAdapter = new FennecFamilyGridAdapter(getContext());
        recyclerView.setAdapter(fennecFamilyGridAdapter);
        dividerGridItemDecoration = new DividerGridItemDecoration(getContext());
        recyclerView.addItemDecoration(dividerGridItemDecoration);

        // The adapter forwards item clicks here, and the tapped view must carry an Integer tag
        // because onClick casts it to int.
        fennecFamilyGridAdapter.setOnClickListener(this);

        return v;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height of the content.
        dialog.getWindow().setLayout(-1, -2);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        showRequested = false;
        // Clears the shared reference only while it still points at this object, so destroying an
        // older copy cannot drop a newer shared instance.
        if (fragment == this)
            fragment = null;
    }

    @Override
    public void onClick(View v) {
        int index = (int)v.getTag();
        if (onFennecFamilyCallback != null) {
            onFennecFamilyCallback.OnFennecFamilyCallback(index);
        }

        // The dialog closes after each tap, whether or not a callback was set.
        dismiss();
    }

    public void showDialog(FragmentManager manager, OnFennecFamilyCallback onFennecFamilyCallback) {
        // When the dialog is already added or about to be, the call does nothing. A repeated call
        // neither replaces the callback nor shows a second copy.
        if (!isAdded() && !showRequested) {
            this.onFennecFamilyCallback = onFennecFamilyCallback;
            show(manager, "");
            showRequested = true;
        }
    }
}
