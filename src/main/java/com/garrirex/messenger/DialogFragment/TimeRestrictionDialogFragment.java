/*
 * Reuses CustomBasicDialogFragment's two-button dialog as a choice between a school-time and an
 * other-time restriction. The constructor installs its own listener, which turns the base's
 * positive and negative clicks into the two OnTimeRestrictionCallback calls. Callers therefore set
 * only that callback. onCreate fills in the dialog text and labels before handing over to the
 * base.
 */
package com.garrirex.messenger.DialogFragment;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.R;

/**
 * Asks which kind of time restriction to add: the positive button is school time, the negative
 * one other time. Unlike its base it can be cancelled with back or an outside touch.
 */
public class TimeRestrictionDialogFragment extends CustomBasicDialogFragment {
    public static final String TAG = TimeRestrictionDialogFragment.class.getSimpleName();

    /**
     * Null until setOnTimeRestrictionCallback runs; a click made before that does nothing.
     */
    private OnTimeRestrictionCallback onTimeRestrictionCallback;

    public TimeRestrictionDialogFragment() {
        // Gives onCreate a bundle to put the dialog data into, since no factory supplies arguments
        // for this fragment.
        setArguments(new Bundle());
        // Done in the constructor, so the click routing exists whenever the fragment is
        // instantiated; only the callback field has to be set from outside.
        setCustomDialogFragmentListener(new CustomDialogFragmentListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                if (onTimeRestrictionCallback != null)
                    onTimeRestrictionCallback.onSchoolTimeClick();
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                if (onTimeRestrictionCallback != null)
                    onTimeRestrictionCallback.onOtherTimeClick();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored under BasicDialogData's simple name, the key every dialog here uses, before
        // super.onCreate runs. The positive label is the school-time text and the negative the
        // other-time text, matching the listener above.
        getArguments().putParcelable(BasicDialogData.class.getSimpleName(), new BasicDialogData(
                getString(R.string.title_add_restriction), getString(R.string.dialog_add_time_restriction_content),
                getString(R.string.time_restriction_school), getString(R.string.time_restriction_other)));
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so this value overrides whatever the base sets there.
        setCancelable(true);
    }

    public void setOnTimeRestrictionCallback(OnTimeRestrictionCallback callback) {
        onTimeRestrictionCallback = callback;
    }

    public interface OnTimeRestrictionCallback {
        void onSchoolTimeClick();
        void onOtherTimeClick();
    }
}
