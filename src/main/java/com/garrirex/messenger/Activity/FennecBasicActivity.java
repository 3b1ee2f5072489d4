/*
 * Common base activity. It keeps one PermissionChecker per screen, routes permission and activity
 * results both to it and to any attached SettingHomeFragment, and wraps LocalBroadcastManager so
 * subclasses register receivers by a single action string.
 */
package com.garrirex.messenger.Activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrirex.messenger.Fragment.SettingHomeFragment;
import com.garrirex.messenger.Manager.PermissionChecker;

/**
 * Base of every screen. It owns the PermissionChecker, hands it every permission result, and
 * registers local broadcast receivers by action name.
 */
public class FennecBasicActivity extends AppCompatActivity {
    public static final String TAG = FennecBasicActivity.class.getSimpleName();

    /**
     * Subclasses call verifyPermission(s) on it; the answers reach it only through
     * onRequestPermissionsResult below.
     */
    protected PermissionChecker permissionChecker = new PermissionChecker();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // BlueToothManager asks through the activity; the SettingHomeFragment shown resumes its flow with the answer.
        for (Fragment f : getSupportFragmentManager().getFragments()) if (f instanceof SettingHomeFragment) f.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only SettingHomeFragment gets activity results forwarded here; other fragments see only
        // what super delivers.
        for (Fragment f : getSupportFragmentManager().getFragments()) if (f instanceof SettingHomeFragment) f.onActivityResult(requestCode, resultCode, data);
    }

    // 以LocalBroadcastManager注册/注销广播
    public void registerReceiver(BroadcastReceiver receiver, String action) {
        // Local only: broadcasts from other apps, or ones sent with the global sendBroadcast,
        // never reach these receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(action));
    }

    public void unRegisterReceiver(BroadcastReceiver receiver) {
        // Must get the same receiver instance that was registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
