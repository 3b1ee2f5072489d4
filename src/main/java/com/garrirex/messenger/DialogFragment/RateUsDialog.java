package com.garrirex.messenger.DialogFragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.R;

/**
 * The "rate us" question: CustomBasicDialogFragment with the argument "message" and yes/no
 * buttons. Yes goes on to the store dialog, no to feedback (both decided by the listener).
 */
public class RateUsDialog extends CustomBasicDialogFragment {
    public static final String TAG = RateUsDialog.class.getSimpleName();

    public RateUsDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getArguments().putParcelable(BasicDialogData.class.getSimpleName(), new BasicDialogData(
                getArguments().getString("message"), getString(R.string.dialog_yes), getString(R.string.dialog_no)));
        super.onCreate(savedInstanceState);
    }

    public void setRateUsDialogFragmentListener(CustomDialogFragmentListener listener) {
        setCustomDialogFragmentListener(listener);
    }

    public void showDialog(FragmentManager fragmentManager) {
        showDialog(fragmentManager, "dialog_rate_us", null);
    }
}
