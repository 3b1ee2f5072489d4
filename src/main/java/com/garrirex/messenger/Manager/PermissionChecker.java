/*
 * Checks runtime permissions and asks the user only for those not yet granted, using a request
 * code of its own. The callback is stored under that code until the activity passes the result to
 * onRequestPermissionsResult. verifyPermission wraps one permission in the array form and reports
 * results back in terms of that one permission. The pending map is the only shared state, and an
 * entry leaves it when its result is handled, so each stored callback fires once. When nothing is
 * missing, the callback runs at once, before verifyPermissions returns.
 */
package com.garrirex.messenger.Manager;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runtime permissions for FennecBasicActivity (its permissionChecker field). Granted permissions
 * answer at once; otherwise the activity asks the user and forwards the result to
 * onRequestPermissionsResult.
 */
public class PermissionChecker {

    public static final String TAG = PermissionChecker.class.getSimpleName();

    // Request codes of this checker, kept clear of the codes the activities use themselves
    private static final int REQUEST_CODE_BASE = 0x5000;

    /**
     * Callbacks waiting for a dialog result, keyed by request code; an entry lives from
     * requestPermissions until its result arrives.
     */
    private final HashMap<Integer, VerifyPermissionsCallback> pending = new HashMap<>();
    private int nextRequest = 0;

    public void verifyPermission(Activity activity, final String permission, final VerifyPermissionCallback callback) {
        // The single permission is the only one that can be denied, so the adapter drops the
        // denied array and reports the original permission.
        verifyPermissions(activity, new String[]{permission}, new VerifyPermissionsCallback() {
            @Override
            public void onPermissionAllGranted() {
                callback.onPermissionGranted(permission);
            }

            @Override
            public void onPermissionDeny(String[] deniedPermissions) {
                callback.onPermissionDeny(permission);
            }
        });
    }

    public void verifyPermissions(Activity activity, String[] permissions, VerifyPermissionsCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionAllGranted();
            return;
        }
        // Codes cycle through 0x5000 to 0x50FF; for example, nextRequest 3 gives 0x5003. The 257th
        // request reuses the first code, and put replaces any callback still stored under it.
        int requestCode = REQUEST_CODE_BASE + (nextRequest++ % 0x100);
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /**
     * Results for other request codes are left to the activity. An empty result (the request was
     * interrupted) counts as denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        VerifyPermissionsCallback callback = pending.remove(requestCode);
        if (callback == null) return;
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // If grantResults is shorter than permissions, a permission with no result at index i
            // is counted as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // With empty grantResults, control goes to onPermissionDeny with every requested
        // permission listed, or with an empty array if permissions is also empty.
        if (denied.isEmpty() && grantResults.length > 0) {
            callback.onPermissionAllGranted();
        } else {
            callback.onPermissionDeny(denied.toArray(new String[0]));
        }
    }

    public interface VerifyPermissionCallback {
        void onPermissionGranted(String permission);

        void onPermissionDeny(String permission);
    }

    public interface VerifyPermissionsCallback {
        void onPermissionAllGranted();

        void onPermissionDeny(String[] deniedPermissions);
    }
}
