/*
 * Shows a list of Bluetooth devices in a title-less dialog and reports the one the user taps.
 * newInstance reuses one static instance and hands it the device list through its arguments;
 * onCreateView reads that list into a BlueToothListAdapter, which is given this fragment as its
 * click handler. A tap reads the device from the clicked view's tag, passes it to the registered
 * listener and closes the dialog, and onDestroy releases the static instance so the next
 * newInstance call builds a fresh one.
 */
package com.garrirex.messenger.DialogFragment;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.BlueToothListAdapter;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.R;

import java.util.ArrayList;

public class BlueToothListDialogFragment extends DialogFragment implements View.OnClickListener
{
    public static final String TAG = BlueToothListDialogFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private BlueToothListAdapter mAdapter;
    private ArrayList<BluetoothDevice> deviceArrayList = new ArrayList<>();
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * Holds the instance newInstance hands out; it stays set until that instance's onDestroy
     * clears it.
     */
    private static BlueToothListDialogFragment blueToothListDialogFragment;

    public BlueToothListDialogFragment()
    {
        //Empty Constructor
    }

    /**
     * Returns one instance shared until that instance is destroyed. Each call replaces its arguments, so the
     * list shown is the one from the latest call.
     */
    public static BlueToothListDialogFragment newInstance(Bundle args)
    {
        if(blueToothListDialogFragment == null)
        {
            blueToothListDialogFragment = new BlueToothListDialogFragment();
        }
        blueToothListDialogFragment.setArguments(args);
        return blueToothListDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialogfragment_bluetooth_list, container, false);

        recyclerView = view.findViewById(R.id.recyclerview);
        // The fragment itself is the adapter's click listener, so taps on rows arrive in onClick
        // below.
        mAdapter = new BlueToothListAdapter(getContext(), BlueToothListDialogFragment.this);
        recyclerView.setAdapter(mAdapter);

        // Without a "list" argument the field keeps its current value: an empty list on first
        // creation, or the list from an earlier view creation.
        if(getArguments() != null && getArguments().containsKey("list"))
        {
            deviceArrayList = (ArrayList<BluetoothDevice>) getArguments().getSerializable("list");
        }
        mAdapter.setData(deviceArrayList);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Expects the clicked view's tag to hold the BluetoothDevice for that row.
        BluetoothDevice bluetoothDevice = (BluetoothDevice) v.getTag();

        // With no listener set, the tap only closes the dialog.
        if(onAdapterItemClickListener != null)
        {
            onAdapterItemClickListener.OnItemClick(bluetoothDevice);
        }
        dismiss();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the static reference only if it still points here, so a destroy of an older
        // instance cannot drop a newer one.
        if(blueToothListDialogFragment == this)
        {
            blueToothListDialogFragment = null;
        }
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener)
    {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }
}
