package com.garrirex.messenger.Utils;

import android.app.Activity;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.garrirex.messenger.Activity.FindWatchActivity;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.R;

/**
 * "Find watch" from the chat room menu and the settings tab. The target's watch is located when
 * it has one, else its phone.
 */
public class FindDeviceHelper {
    private static final String TAG = FindDeviceHelper.class.getSimpleName();

    /**
     * The watch hint shows before locating a watch until its "don't show" switch was kept on.
     */
    public static void find(final FindDeviceParam param) {
        final Activity activity = param.getActivity();
        boolean locatePhone = param.getTargetDeviceList().isEmpty();
        if (locatePhone || SharedPreferenceUtils.getFindWatchDlgDontShow(activity)) {
            open(param, locatePhone);
            return;
        }
        FragmentManagerKt.openDialog(((FragmentActivity) activity).getSupportFragmentManager(), "dialog_find_watch", 3,
                ContextCompat.getDrawable(activity, R.drawable.icon_watch_red), new CustomDialogFragmentListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        dialog.dismiss();
                        open(param, false);
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                    }
                });
    }

    private static void open(FindDeviceParam param, boolean locatePhone) {
        FindWatchActivity.open(param.getActivity(), param.getTargetUser(), param.getTargetDeviceList(),
                param.getTargetDeviceProdtNames(), locatePhone);
    }
}
