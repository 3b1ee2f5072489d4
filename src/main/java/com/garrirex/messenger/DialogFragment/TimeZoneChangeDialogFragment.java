package com.garrirex.messenger.DialogFragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.R;

/**
 * Confirms a time-zone change for the person named by the argument "first_name". It is a
 * CustomBasicDialogFragment whose positive button the caller's listener acts on.
 */
public class TimeZoneChangeDialogFragment extends CustomBasicDialogFragment {
    public static final String TAG = TimeZoneChangeDialogFragment.class.getSimpleName();

    public static TimeZoneChangeDialogFragment newInstance(Bundle args) {
        TimeZoneChangeDialogFragment fragment = new TimeZoneChangeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base formats the message once more and reads it as HTML, so the name is escaped
        // for both.
        String name = TextUtils.htmlEncode(getArguments().getString("first_name", "")).replace("%", "%%");
        getArguments().putParcelable(BasicDialogData.class.getSimpleName(), new BasicDialogData(
                getString(R.string.dialog_change_time_zone_title), getString(R.string.dialog_change_time_zone_content, name),
                getString(R.string.dialog_ok), getString(R.string.dialog_cancel)));
        super.onCreate(savedInstanceState);
    }
}
