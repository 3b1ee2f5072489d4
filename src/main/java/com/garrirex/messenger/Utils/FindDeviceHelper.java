package com.garrirex.messenger.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.garrirex.messenger.Activity.FindWatchActivity;
import com.garrirex.messenger.Api.ApiTimePermission;
import com.garrirex.messenger.Constant.DialogConstant;
import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.GetLocationPermissionResponse;
import com.garrirex.messenger.R;

import org.json.JSONObject;

/**
 * "Find watch" from the chat room menu and the settings tab. The target's watch is located when
 * it has one, else its phone. A caregiver (relation 5) may locate only while the location
 * permission the parents gave is active.
 */
public class FindDeviceHelper {
    private static final String TAG = FindDeviceHelper.class.getSimpleName();

    public static void find(final FindDeviceParam param) {
        final Activity activity = param.getActivity();
        if (param.getChild().relation != 5) {
            findDevice(param);
            return;
        }
        ApiTimePermission.getInstance().getLocationPermission(activity, param.getChild().child._id,
                SharedPreferenceUtils.getUserID(activity), new ApiCallBacks() {
            @Override
            public void onSuccess(int task, Object data) {
                try {
                    if (GetLocationPermissionResponse.from((JSONObject) data).isActive()) {
                        findDevice(param);
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "location permission: " + e);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable(BasicDialogData.class.getSimpleName(), new BasicDialogData(
                        activity.getString(R.string.dialog_locate_child_deny), activity.getString(R.string.dialog_ok), null));
                CustomBasicDialogFragment dialog = new CustomBasicDialogFragment();
                dialog.setArguments(bundle);
                dialog.showDialog(((FragmentActivity) activity).getSupportFragmentManager(), DialogConstant.DIALOG_LOCATE_CHILD_DENY, null);
            }

            @Override
            public void onFailure(int task, Object data, Context context) {
            }
        });
    }

    /**
     * The watch hint shows before locating a watch until its "don't show" switch was kept on.
     */
    private static void findDevice(final FindDeviceParam param) {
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
