/*
 * Shows schedules sorted by Schedule.DATE_COMPARATOR, each as a text row when its voice field is 0
 * and as a voice row otherwise. Times are shown as HH:mm in the time zone id given at
 * construction. Text rows show the title, creator, time and an alert line built from the repeat
 * text, the names of the child and the notified users, and the alert time. Voice rows show a fixed
 * title, the creator and the time, and hand the schedule to their voice button. Clicks and long
 * clicks on any row go to the optional OnAdapterItemClickListener.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Module.Schedule;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.Utils;
import com.garrirex.messenger.ViewHolder.EventListHolder;
import com.garrirex.messenger.ViewHolder.EventListVoiceHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = EventListAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<Schedule> mList = new ArrayList<>();
    private String timezoneId;
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int VIEW_TYPE_TEXT = 1;
    private final int VIEW_TYPE_VOICE = 2;
    private OnAdapterItemClickListener onAdapterItemClickListener;

    public EventListAdapter(Context mContext, String timezoneId) {
        this.context = mContext;
        this.timezoneId = timezoneId;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a voice value of 0 gives a text row; any other value, including negatives, gives a
        // voice row.
        if (mList.get(position).voice == 0) {
            return VIEW_TYPE_TEXT;
        } else {
            return VIEW_TYPE_VOICE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v;
        switch (viewType) {
            case VIEW_TYPE_TEXT:
                // Inflated against the parent without attaching, so the root's XML layout params are kept.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_list, parent, false);
                vh = new EventListHolder(v);

                break;
            case VIEW_TYPE_VOICE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_voice_list, parent, false);
                vh = new EventListVoiceHolder(v);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_TEXT:
                EventListHolder h = (EventListHolder) holder;
                h.tvTitle.setText(mList.get(position).title);
                h.tvCreateBy.setText(String.format(context.getResources().getString(R.string.event_create),
                        mList.get(position).initiator.getName()));

                h.tvTime.setText(getScheduleTime(mList.get(position)));

                // Stays empty when the schedule has no repeat text; otherwise it is the repeat
                // text followed by ". ", with its first letter capitalized below.
                String symbolString = "";
                String repeat = Utils.getRepeatTime(context, mList.get(position).repeat);
                if (!TextUtils.isEmpty(repeat)) {
                    symbolString = repeat + ". ";
                }

                // The formatted alert line is trimmed of leading and trailing whitespace before
                // display.
                h.tvRepeat.setText(String.format(context.getResources().getString(R.string.event_alert),
                        Utils.capitalFirstLetter(symbolString)
                        , getScheduleNoticeList(mList.get(position)),
                        Utils.getAlertTime(context, mList.get(position).alert, true)).trim());
                break;
            case VIEW_TYPE_VOICE:
                EventListVoiceHolder hv = (EventListVoiceHolder) holder;
                mList.get(position).voice = mList.get(position).voice;
                mList.get(position).title = mList.get(position).title;
                hv.tvTitle.setText(context.getResources().getString(R.string.event_item_voice_title));
                hv.tvCreateBy.setText(String.format(context.getResources().getString(R.string.event_create),
                        mList.get(position).initiator.getName()));

                hv.tvTime.setText(getScheduleTime(mList.get(position)));

                // The voice row hands the whole schedule to its button, which handles playback
                // itself.
                hv.voiceButton.initVoice(mList.get(position));
                break;
        }
        // Both listeners are replaced on every bind and capture the bound position, so they report
        // the schedule at that index in mList when the tap happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.OnItemClick(mList.get(position));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onAdapterItemClickListener != null) {
                    onAdapterItemClickListener.OnItemLongClick(mList.get(position));
                }
                // Returning true consumes the long press, so the click listener does not
                // fire when the finger lifts.
                return true;
            }
        });

    }

    /**
     * Converts schedule.date, in epoch milliseconds, into the hour and minute in timezoneId. For
     * example, date 0 with the zone "GMT" gives "00:00"; an id TimeZone does not recognise is
     * treated as GMT.
     */
    private String getScheduleTime(Schedule schedule) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timezoneId));
        calendar.setTimeInMillis(schedule.date);
        return String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) +
                ":" + String.format("%02d", calendar.get(Calendar.MINUTE));
    }

    /**
     * Lists the child first and then each notified user, comma-separated; for example, child A
     * with notice users B and C gives "A, B, C".
     */
    private String getScheduleNoticeList(Schedule schedule) {
        StringBuilder sb = new StringBuilder();
        sb.append(schedule.child.getName());
        for (User n : schedule.notice) {
            sb.append(", ");
            sb.append(n.getName());
        }
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Copies the elements into the adapter's own list, so sorting does not reorder the caller's
     * list; the Schedule objects themselves are shared.
     */
    public void setData(ArrayList<Schedule> schedules) {
        this.mList.clear();
        for (Schedule schedule : schedules) {
            this.mList.add(schedule);
        }
        Collections.sort(this.mList, Schedule.DATE_COMPARATOR);
        notifyDataSetChanged();
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener l) {
        onAdapterItemClickListener = l;
    }
}
