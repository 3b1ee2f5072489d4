/*
 * Lists time zone entries as rows, with one row marked by a green check. The row at index shows
 * the check and every other row hides it. Each row's SimpleItem is stored as the tag of its
 * clickable layout, so the single click listener passed in can read which entry was tapped.
 * setData and setIndex both redraw the whole list.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Module.SimpleItem;
import com.garrirex.messenger.R;

import java.util.ArrayList;

public class TimeZoneListAdapter extends RecyclerView.Adapter<TimeZoneListAdapter.TimeZoneHolder> {

    public static final String TAG = TimeZoneListAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<SimpleItem> mList = new ArrayList<>();
    private View.OnClickListener onClickListener;
    /**
     * Position of the checked row; it starts at 0, so the first row is checked until setIndex is
     * called.
     */
    private int index;


    public TimeZoneListAdapter(Context context, View.OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
    }

    @Override
    public TimeZoneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_timezone, parent, false);
        return new TimeZoneHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeZoneHolder holder, int position) {
        holder.textView.setTextColor(Color.BLACK);
        holder.textView.setText(mList.get(position).message);

        // Other rows use INVISIBLE rather than GONE, so every row keeps the check's space and the
        // text stays aligned.
        if (position == index) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setCheckMarkDrawable(R.drawable.icon_new_check_circle_green);
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        // The shared listener receives the row's view, so it reads the SimpleItem back with
        // getTag().
        holder.item.setTag(mList.get(position));
        holder.item.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setData(ArrayList<SimpleItem> list) {
        // This empties the previously held list object before the new one replaces it, unless the
        // same object is passed again. The new list is held by reference, not copied.
        if (mList != list) {
            mList.clear();
        }
        mList = list;
        notifyDataSetChanged();
    }

    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    public class TimeZoneHolder extends RecyclerView.ViewHolder {

        public RelativeLayout item;
        public TextView textView;
        public CheckedTextView checkBox;

        public TimeZoneHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            textView = itemView.findViewById(R.id.tv_timezone);
            checkBox = itemView.findViewById(R.id.cb_confirm);
            // setMargins takes pixels, not dp, so this spacing varies with screen density; these
            // params replace the ones from the inflated layout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 20, 10, 20);
            item.setLayoutParams(layoutParams);
        }
    }
}
