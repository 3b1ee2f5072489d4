/*
 * Builds the zone list from R.array.time_zone, marks the row whose id equals the "timezoneId"
 * extra and scrolls to it, then returns the tapped row's id with RESULT_OK and closes.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.TimezoneAdapter;
import com.garrirex.messenger.Interface.OnAdapterItemClickListener;
import com.garrirex.messenger.Module.SimpleItem;
import com.garrirex.messenger.R;

import java.util.ArrayList;

/**
 * Time-zone picker of the child registration. It gets the current zone as "timezoneId" and
 * returns the tapped zone as "timezone_id".
 */
public class TimezoneActivity extends ToolbarActivity implements OnAdapterItemClickListener {
    public static final String TAG = TimezoneActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timezone);
        initToolbar(getResources().getString(R.string.title_timezone));

        // R.array.time_zone entries are "id,label"; a zone not in the list checks no row.
        String current = getIntent().getStringExtra("timezoneId");
        ArrayList<SimpleItem> list = new ArrayList<>();
        int select = -1;
        for (String zone : getResources().getStringArray(R.array.time_zone)) {
            // The limit 2 splits only at the first comma, so a label may hold commas: "a,b, c"
            // gives id "a" and label "b, c".
            String[] split = zone.split(",", 2);
            // list.size() before the add is the index this entry gets; a null extra matches
            // nothing and leaves -1.
            if (split[0].equals(current)) select = list.size();
            list.add(new SimpleItem(split[0], split[1]));
        }
        TimezoneAdapter adapter = new TimezoneAdapter(this);
        adapter.setOnAdapterItemClickListener(this);
        adapter.setData(list);
        adapter.setSelect(select);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Row 0 is already in view, and -1 means there is nothing to scroll to.
        if (select > 0) recyclerView.scrollToPosition(select);
    }

    @Override
    public void OnItemClick(Parcelable item) {
        // Returns only the id part of the entry, not the label.
        setResult(RESULT_OK, new Intent().putExtra("timezone_id", ((SimpleItem) item)._id));
        finish();
    }

    @Override
    public void OnItemLongClick(Parcelable item) {
    }
}
