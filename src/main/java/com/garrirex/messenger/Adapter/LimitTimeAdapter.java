/*
 * Shows a list of time windows (LocationPermission items), each with a time range, a repeat
 * description and an on/off switch. Turning the switch updates the item's active flag at once and
 * posts the full item to the server through ApiTimePermission. A successful response goes to the
 * shared mApiCallback, which redraws the list when the server reports success. A failed request
 * puts the flag back. Taps on a row or on its delete icon go to one external click listener, which
 * gets the row's item from the view tag.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Api.ApiTimePermission;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.LocationPermission;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.TimeDateFormat;
import com.garrirex.messenger.Utils.Utils;
import com.garrirex.messenger.ViewHolder.LimitTimeHolder;

import java.util.ArrayList;

import org.json.JSONObject;

public class LimitTimeAdapter extends RecyclerView.Adapter<LimitTimeHolder> {
    public static final String TAG = LimitTimeAdapter.class.getSimpleName();

    private ArrayList<LocationPermission> mList = new ArrayList<>();

    private View.OnClickListener onClickListener;

    private Context context;

    public LimitTimeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public LimitTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout view you have created for the list rows here
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_limit_time, parent, false);
        return new LimitTimeHolder(view);
    }

    @Override
    public void onBindViewHolder(LimitTimeHolder holder, final int position) {
        // The end of the range is begin plus time_continue. For example, begin 3600 with
        // time_continue 1800 gives an end value of 5400, in the same units as begin.
        holder.tvTime.setText(TimeDateFormat.getContinueTimeUTC0(mList.get(position).begin, mList.get(position).begin + mList.get(position).time_continue));

        holder.tvRepeat.setText(Utils.getOffsetRepeatTime3(context, mList.get(position)));

        // Detaches the old listener before setChecked. On a reused holder, setChecked would
        // otherwise fire the previous row's listener and send an unwanted update request.
        holder.switchLimitTimeOpen.setOnCheckedChangeListener(null);
        if (mList.get(position).active) holder.switchLimitTimeOpen.setChecked(true);
        else {
            holder.switchLimitTimeOpen.setChecked(false);
        }
        holder.switchLimitTimeOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model changes before the request. If the request fails, the previous value
                // is restored and the list rebinds.
                final LocationPermission item = mList.get(position);
                // A checked-change event means the value has flipped, so the old state is the
                // opposite of isChecked. Turning a switch off gives isChecked false and previous
                // true.
                final boolean previous = !isChecked;
                // The flag is changed before the request, so the posted active value already holds
                // the new state.
                mList.get(position).active = isChecked;
                ApiTimePermission.getInstance().postUpdateTimePermission(context,
                        mList.get(position).id,
                        mList.get(position).repeat,
                        mList.get(position).begin,
                        mList.get(position).time_continue,
                        mList.get(position).active,
                        mList.get(position).offset,
                        new ApiCallBacks() {
                            @Override
                            public void onSuccess(int task_code, Object data) {
                                mApiCallback.onSuccess(task_code, data);
                            }

                            @Override
                            public void onFailure(int task_code, Object data, Context mContext) {
                                // Restores the same object captured as item, so the switch shows
                                // its old state again after the refresh.
                                item.active = previous;
                                notifyDataSetChanged();
                            }
                        });
            }
        });

        // Tags and listeners are set only when a listener has been registered, so
        // setOnClickListener must be called before rows are bound for taps to work.
        if (onClickListener != null) {
            holder.itemView.setTag(mList.get(position));
            holder.itemView.setOnClickListener(onClickListener);
            holder.imgDelete.setTag(mList.get(position));
            holder.imgDelete.setOnClickListener(onClickListener);
        }
    }

    private ApiCallBacks mApiCallback = new ApiCallBacks() {
        @Override
        public void onSuccess(int task_code, Object data) {
            JSONObject response = (JSONObject) data;
            // POST_UPDATE_TIME_PERMISSION: time permission update
            if (task_code == ApiConstant.POST_UPDATE_TIME_PERMISSION) {
                if (response != null) {
                    if (response.has("success")) {
                        if (response.optBoolean("success")) notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onFailure(int task_code, Object data, Context mContext) {

        }
    };

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setData(ArrayList<LocationPermission> data) {
        // Keeps the caller's list, not a copy, so active changes made by the switches are also
        // seen by the caller.
        mList = data;
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }
}
