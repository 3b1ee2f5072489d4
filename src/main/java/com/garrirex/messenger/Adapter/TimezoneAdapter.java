/*
 * Shows time zone entries with one selected row and forwards taps and long presses to an
 * OnAdapterItemClickListener. Each bind sets the text, installs listeners that look up the entry
 * by the bound position, and shows and checks the box only on the row equal to mIndex. setData and
 * setSelect redraw every row.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Module.SimpleItem;
import com.garrirex.messenger.R;

import java.util.ArrayList;

public class TimezoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = TimezoneAdapter.class.getSimpleName();
    private OnAdapterItemClickListener onAdapterItemClickListener;

    private Context context;
    private ArrayList<SimpleItem> mList = new ArrayList<>();
    /**
     * Selected position; it starts at 0, so the first row appears selected before setSelect is
     * called.
     */
    private int mIndex;

    public TimezoneAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_timezone, parent, false);
        return new SimpleMessageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates SimpleMessageHolder, so this cast holds for every row.
        SimpleMessageHolder holder1 = (SimpleMessageHolder) holder;
        holder1.textView.setText(mList.get(position).message);
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SimpleItem is cast to Parcelable, so it must implement that interface or the
                // tap throws ClassCastException; with no listener set, taps do nothing.
                if (onAdapterItemClickListener != null)
                    onAdapterItemClickListener.OnItemClick((Parcelable) mList.get(position));
            }
        });
        holder1.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onAdapterItemClickListener != null)
                    onAdapterItemClickListener.OnItemLongClick((Parcelable) mList.get(position));
                // Returning false leaves the long press unconsumed, so the view may still treat
                // the release as a normal click.
                return false;
            }
        });

        if (mIndex == position) {
            holder1.checkBox.setVisibility(View.VISIBLE);
            // Both branches set the checked state because recycled rows carry the previous row's
            // state.
            holder1.checkBox.setChecked(true);
        } else {
            holder1.checkBox.setVisibility(View.INVISIBLE);
            holder1.checkBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class SimpleMessageHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public CheckedTextView checkBox;

        public SimpleMessageHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_timezone);
            checkBox = itemView.findViewById(R.id.cb_confirm);
        }
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    public void setData(ArrayList<SimpleItem> list) {
        // The list is held by reference; changes the caller makes to it show up only after a call
        // that notifies the adapter.
        mList = list;
        notifyDataSetChanged();
    }

    public void setSelect(int index) {
        mIndex = index;
        notifyDataSetChanged();
    }
}
