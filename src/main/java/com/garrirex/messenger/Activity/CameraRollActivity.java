/*
 * Shows a grid of the image messages of one chat room. Each onResume reads the room's messages
 * once from the Firebase database, keeping children whose "type" equals "image". It refills mList
 * and hands it to the adapter. A tap opens a preview of that message's image URL. The load and the
 * click listener share mList, so tap positions index the list last given to the adapter.
 */
package com.garrirex.messenger.Activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garrirex.messenger.Adapter.CameraRollAdapter;
import com.garrirex.messenger.DialogFragment.PhotoPreviewFragment;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Module.RoomMessage;
import com.garrirex.messenger.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class CameraRollActivity extends ToolbarActivity {
    public static final String TAG = CameraRollActivity.class.getSimpleName();

    private GridView gridView;
    private CameraRollAdapter mAdapter;
    private String roomID = "";
    private ArrayList<RoomMessage> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_roll);
        initToolbar(getResources().getString(R.string.title_camera_roll));

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("roomID"))
            roomID = getIntent().getExtras().getString("roomID", "");

        gridView = findViewById(R.id.gridview);

        // The adapter gets the screen width in pixels, for example 1080 on a 1080-pixel-wide
        // display.
        mAdapter = new CameraRollAdapter(this, getViewWidth());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A single-value read, not a live listener, so new images appear only when the activity
        // resumes again; onCancelled does nothing and the old list stays.
        MessageManager.getInstance().getDataBase()
                .child("room-messages").child(roomID)
                .orderByChild("type").equalTo("image")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Clearing first keeps repeated onResume calls from duplicating entries.
                        mList.clear();
                        for (DataSnapshot shot : snapshot.getChildren()) {
                            RoomMessage message = shot.getValue(RoomMessage.class);
                            mList.add(message);
                        }
                        mAdapter.setData(mList);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    private int getViewWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is used directly as an index into mList, the same list passed to setData.
            PhotoPreviewFragment.newInstance(mList.get(position).data.imageURL).show(getSupportFragmentManager(), "");
        }
    };
}
