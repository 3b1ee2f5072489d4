/*
 * Lists schedule entries, each stored as a map, with a 1-based numbered label and a time range
 * formatted from its "start_time" and "end_time" values. The delete icon and the arrow icon on
 * each row share one click listener supplied by the caller. The delete icon carries the entry's
 * "id" value as its tag and the arrow carries the row position, so the listener tells them apart
 * by view and tag.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.TimeDateFormat;

import java.util.ArrayList;
import java.util.Map;

public class DisturbListAdapter extends RecyclerView.Adapter<DisturbListAdapter.DisturbListHolder> {
    public static final String TAG = DisturbListAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<Map<String, Object>> mList = new ArrayList<>();
    private View.OnClickListener onClickListener;

    public DisturbListAdapter(Context mContext, View.OnClickListener onClickListener) {
        context = mContext;
        this.onClickListener = onClickListener;
    }

    public class DisturbListHolder extends RecyclerView.ViewHolder {
        public ImageView imgDelete, imgArrow;
        public TextView tvScheduleName;
        public TextView tvScheduleTime;

        public DisturbListHolder(View v) {
            super(v);
            imgDelete = v.findViewById(R.id.img_disturb_delete);
            imgArrow = v.findViewById(R.id.img_arrow_disturb_time);
            tvScheduleName = v.findViewById(R.id.tv_disturb_name);
            tvScheduleTime = v.findViewById(R.id.tv_disturb_time);
        }
    }

    @Override
    public DisturbListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_disturb_list, parent, false);
        return new DisturbListHolder(v);
    }

    @Override
    public void onBindViewHolder(DisturbListHolder holder, int position) {
        // The label number is 1-based, so position 0 shows the schedule string followed by " 1".
        holder.tvScheduleName.setText(context.getResources().getString(R.string.watch_disturb_schedule_constant) + " " + Integer.toString(position + 1));
        // The values are cast through Object to long, so they must be stored as Long; an Integer
        // here throws ClassCastException.
        holder.tvScheduleTime.setText(TimeDateFormat.getContinueTime((long) mList.get(position).get("start_time"), (long) mList.get(position).get("end_time")));

        holder.imgDelete.setTag(mList.get(position).get("id"));
        holder.imgDelete.setOnClickListener(onClickListener);

        holder.imgArrow.setTag(position);
        holder.imgArrow.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up on
     * the next bind.
     */
    public void setData(ArrayList<Map<String, Object>> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }
}
