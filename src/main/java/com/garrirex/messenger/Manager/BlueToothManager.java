/*
 * Finds nearby Bluetooth devices and lets the user pick one from a bottom sheet. One shared
 * instance holds the activity, the adapter and the found devices, and setActivity must come first
 * because every later step uses the activity. checkBlueToothPermission gets Bluetooth enabled and
 * then coarse location granted, and calls finish once both hold; the host must forward its result
 * callbacks here for that chain to continue. startSearchingBlueTooth shows a cancelable progress
 * dialog and starts discovery, and the receiver collects devices and shows them when discovery
 * ends.
 */
package com.garrirex.messenger.Manager;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.garrirex.messenger.Activity.FennecBasicActivity;
import com.garrirex.messenger.DialogFragment.BlueToothListDialogFragment;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.R;

import java.util.ArrayList;

public class BlueToothManager {

    public static final String TAG = BlueToothManager.class.getSimpleName();
    /**
     * The shared instance; destroy sets it back to null so the next newInstance call builds a
     * fresh one.
     */
    private static BlueToothManager blueToothManager = null;
    private FennecBasicActivity activity;
    private BluetoothAdapter bluetoothAdapter;
    private ProgressDialog progressDialog;
    /**
     * Filled by ACTION_FOUND broadcasts during a single discovery, and cleared when a search
     * starts, is stopped, or the manager is destroyed.
     */
    private ArrayList<BluetoothDevice> deviceArrayList;
    private OnAdapterItemClickListener onAdapterItemClickListener;
    private OnPermissionFinishListener onPermissionFinishListener;
    /**
     * Request codes that tie the asynchronous answers in onActivityResult and
     * onRequestPermissionsResult back to this manager.
     */
    public static final int REQUEST_PERMISSION_BLUETOOTH = 101;
    public static final int REQUEST_PERMISSION_LOCATION = 102;

    /**
     * The default adapter is fetched once and reused for every enable check and every discovery.
     */
    private BlueToothManager() {
        deviceArrayList = new ArrayList<>();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BlueToothManager newInstance() {
        if (blueToothManager == null) {
            blueToothManager = new BlueToothManager();
        }
        return blueToothManager;
    }

    /**
     * Both filters route to the same receiver, which tells them apart by action; the click
     * listener is handed on to the device sheet.
     */
    public void setActivity(FennecBasicActivity activity, OnAdapterItemClickListener onAdapterItemClickListener) {
        this.activity = activity;
        this.onAdapterItemClickListener = onAdapterItemClickListener;
        // Register the BroadcastReceiver
        activity.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND)); // Don't forget to unregister during onDestroy
        activity.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    /**
     * There are three outcomes. If Bluetooth is off, a system enable request is made and continues
     * in onActivityResult. If it is on but the permission is missing, a permission request
     * continues in onRequestPermissionsResult. If it is on and granted, finish is called
     * immediately. The listener is stored first so the deferred paths can reach it.
     */
    public void checkBlueToothPermission(OnPermissionFinishListener onPermissionFinishListener) {
        this.onPermissionFinishListener = onPermissionFinishListener;
        if (bluetoothAdapter.isEnabled()) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.onPermissionFinishListener.finish();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_LOCATION);
            }
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_PERMISSION_BLUETOOTH);
        }
    }

    /**
     * The list is cleared first so the sheet shows only this run's devices; cancelling the dialog
     * stops discovery.
     */
    public void startSearchingBlueTooth(){
        deviceArrayList.clear();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.bluetooth_searching_constant));
        progressDialog.show();
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopSearchingBlueTooth();
            }
        });
        bluetoothAdapter.startDiscovery();
    }

    /**
     * The list is cleared only when discovery was running, so a discovery-finished broadcast
     * arriving after the cancel finds it empty and shows no sheet.
     */
    public void stopSearchingBlueTooth() {
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
            deviceArrayList.clear();
        }
    }

    /**
     * Unregistering needs the activity, so it is skipped once activity is null.
     */
    public void destroy() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        if(activity != null) activity.unregisterReceiver(mReceiver);
        deviceArrayList.clear();
        blueToothManager = null;
        activity = null;
        onPermissionFinishListener = null;
    }

    /**
     * Only an accepted enable request continues, by running the check again with the stored
     * listener; a refusal ends the chain without calling finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PERMISSION_BLUETOOTH:
                    checkBlueToothPermission(onPermissionFinishListener);
                    break;
            }
        }
    }

    /**
     * A denied or cancelled request leaves finish uncalled.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(onPermissionFinishListener != null) onPermissionFinishListener.finish();
                }
                break;
            }
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                    //Device found
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    deviceArrayList.add(device);
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    //Device search finished, dismiss progress dialog
                    if (progressDialog != null) progressDialog.dismiss();
                    // An empty result shows nothing; otherwise the list travels to the sheet as a
                    // Serializable under the key "list".
                    if (deviceArrayList.size() > 0) {
                        Bundle args = new Bundle();
                        args.putSerializable("list", deviceArrayList);
                        BlueToothListDialogFragment bottomSheet = BlueToothListDialogFragment.newInstance(args);
                        bottomSheet.setOnAdapterItemClickListener(onAdapterItemClickListener);
                        bottomSheet.show(activity.getSupportFragmentManager(), "");
                    }
                    break;
            }
        }
    };

    public interface OnPermissionFinishListener {
        void finish();
    }
}
