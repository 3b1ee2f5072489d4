package com.garrirex.messenger.Interface;

import androidx.fragment.app.DialogFragment;

/** Button clicks of the custom dialogs; callers tell dialogs apart by getTag(). */
public interface CustomDialogFragmentListener {
    void onDialogPositiveClick(DialogFragment dialog);
    void onDialogNegativeClick(DialogFragment dialog);
}
