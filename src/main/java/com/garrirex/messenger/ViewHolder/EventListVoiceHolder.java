/*
 * Event-list row holder for events with a voice clip, holding the time, title and creator labels
 * plus a VoiceButton in place of the repeat text.
 */
package com.garrirex.messenger.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;
import com.garrirex.messenger.View.VoiceButton;

public class EventListVoiceHolder extends RecyclerView.ViewHolder {
    public static final String TAG = EventListVoiceHolder.class.getSimpleName();
    public TextView tvTime;
    public TextView tvTitle;
    public TextView tvCreateBy;
    public VoiceButton voiceButton;

    public EventListVoiceHolder(View itemView) {
        super(itemView);
        tvTime = itemView.findViewById(R.id.tv_event_time);
        tvTitle = itemView.findViewById(R.id.tv_event_title);
        tvCreateBy = itemView.findViewById(R.id.tv_event_create);
        // Binding code must call one of the VoiceButton's initVoice overloads before the user taps
        // it.
        voiceButton = itemView.findViewById(R.id.btn_play);
    }
}
