/*
 * Shows a list of plain text messages and reports taps and long presses on a row to an optional
 * OnAdapterItemClickListener, passing that row's SimpleItem. Every holder is the private
 * SimpleMessageHolder, which onBindViewHolder relies on when it casts. setData replaces the list
 * by reference and redraws.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Module.SimpleItem;
import com.garrirex.messenger.R;

import java.util.ArrayList;

public class SimpleMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = SimpleMessageAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<SimpleItem> mList = new ArrayList<>();
    /**
     * Null until setOnAdapterItemClickListener is called; both handlers check it at click time, so
     * a listener set after binding still gets events.
     */
    private OnAdapterItemClickListener onAdapterItemClickListener;

    public SimpleMessageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_message, parent, false);
        return new SimpleMessageHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder makes a SimpleMessageHolder for every
        // viewType.
        SimpleMessageHolder simpleMessageHolder = (SimpleMessageHolder) holder;
        simpleMessageHolder.textView.setText(mList.get(position).message);
        // Listeners are set again on each bind, so a recycled row reports the item it was last
        // bound to.
        simpleMessageHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.OnItemClick(mList.get(position));
                }
            }
        });
        simpleMessageHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onAdapterItemClickListener != null) {
                    // With no listener the long press is not consumed, and it falls through to
                    // normal click handling.
                    onAdapterItemClickListener.OnItemLongClick(mList.get(position));
                }
                // Consuming the long press stops the click handler from also firing.
                return onAdapterItemClickListener != null;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    public void setData(ArrayList<SimpleItem> list) {
        // The caller's list object is kept, so the caller and the adapter share one list.
        this.mList = list;
        notifyDataSetChanged();
    }

    private class SimpleMessageHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public SimpleMessageHolder(View itemView) {
            super(itemView);
            // The inflated layout has to contain tv_message for this lookup to find the text view.
            textView = itemView.findViewById(R.id.tv_message);
        }

    }

}
