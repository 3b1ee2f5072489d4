/*
 * Shows nearby Bluetooth devices as rows of name and hardware address, sending each row's click to
 * the listener given in the constructor. setData copies in only devices whose name is not empty.
 * Each row's tag holds its BluetoothDevice, so the listener can get the device from the clicked
 * view.
 */
package com.garrirex.messenger.Adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;
import com.garrirex.messenger.ViewHolder.BlueToothHolder;

import java.util.ArrayList;

public class BlueToothListAdapter extends RecyclerView.Adapter<BlueToothHolder> {
    public static final String TAG = BlueToothListAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<BluetoothDevice> mList = new ArrayList<>();
    private View.OnClickListener onClickListener;

    public BlueToothListAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        onClickListener = listener;
    }

    @Override
    public BlueToothHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bluetooth, parent, false);
        return new BlueToothHolder(view);
    }

    @Override
    public void onBindViewHolder(BlueToothHolder holder, int position) {
        holder.tvTitle.setText(mList.get(position).getName());
        holder.tvHint.setText(mList.get(position).getAddress());

        holder.itemView.setTag(mList.get(position));
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setData(ArrayList<BluetoothDevice> list) {
        mList.clear();
        // Devices with a null or empty name are dropped, so getItemCount can be smaller than the
        // input size. The adapter fills its own list and does not keep the caller's.
        for(BluetoothDevice device: list) {
            if (!TextUtils.isEmpty(device.getName())) {
                mList.add(device);
            }
        }
        notifyDataSetChanged();
    }
}
