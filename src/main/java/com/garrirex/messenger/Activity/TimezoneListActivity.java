/*
 * Builds the list the same way as TimezoneActivity, but keyed on the "timezone_id" extra and with
 * TimeZoneListAdapter, which gets this activity as its click listener. A tapped row's SimpleItem
 * is read from the view tag and its id is returned with RESULT_OK.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.TimeZoneListAdapter;
import com.garrirex.messenger.Module.SimpleItem;
import com.garrirex.messenger.R;

import java.util.ArrayList;

/**
 * Time-zone picker of ProfileEditActivity and EventListActivity. The current zone comes in
 * "timezone_id" and is checked; the tapped zone goes back in "timezone_id", and the caller asks
 * for confirmation.
 */
public class TimezoneListActivity extends ToolbarActivity implements View.OnClickListener {
    public static final String TAG = TimezoneListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timezone);
        initToolbar(getResources().getString(R.string.title_timezone));

        String current = getIntent().getStringExtra("timezone_id");
        ArrayList<SimpleItem> list = new ArrayList<>();
        int index = -1;
        for (String zone : getResources().getStringArray(R.array.time_zone)) {
            // Only the first comma splits, so labels may contain commas.
            String[] split = zone.split(",", 2);
            // The index this entry gets once added; it stays -1 if no id matches or the extra is
            // absent.
            if (split[0].equals(current)) index = list.size();
            list.add(new SimpleItem(split[0], split[1]));
        }
        TimeZoneListAdapter adapter = new TimeZoneListAdapter(this, this);
        adapter.setData(list);
        adapter.setIndex(index);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Skips row 0, which is already at the top, and -1.
        if (index > 0) recyclerView.scrollToPosition(index);
    }

    // Rows carry their SimpleItem as the tag.
    @Override
    public void onClick(View v) {
        // The cast needs every clickable row's tag to be a SimpleItem; the result key is the same
        // as the input key.
        setResult(RESULT_OK, new Intent().putExtra("timezone_id", ((SimpleItem) v.getTag())._id));
        finish();
    }
}
