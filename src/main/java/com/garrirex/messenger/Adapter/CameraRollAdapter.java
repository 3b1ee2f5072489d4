/*
 * Shows message images in a grid of square cells, each one quarter of the width passed to the
 * constructor. setData keeps the caller's RoomMessage list and redraws. getView inflates a new
 * cell on every call and loads each message's data.imageURL through ImageManager.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.RoomMessage;
import com.garrirex.messenger.R;
import com.garrirex.messenger.View.CornerImageView;

import java.util.ArrayList;

public class CameraRollAdapter extends BaseAdapter {
    public static final String TAG = CameraRollAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<RoomMessage> mList = new ArrayList<>();
    private int viewWidth = 0;

    public CameraRollAdapter(Context context, int width) {
        this.context = context;
        viewWidth = width;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public RoomMessage getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.item_camera_roll, parent, false);
        CornerImageView imgPhoto = item.findViewById(R.id.img_photo);

        // For example, a width of 1080 gives cells of 270 by 270. Integer division drops the
        // remainder, so a width of 1081 also gives 270.
        imgPhoto.getLayoutParams().width = viewWidth / 4;
        imgPhoto.getLayoutParams().height = viewWidth / 4;

        ImageManager.setImagePhoto(context, imgPhoto, mList.get(i).data.imageURL);

        return item;
    }

    /**
     * The passed list is stored, not copied, so the adapter reads whatever the caller later puts
     * in it.
     */
    public void setData(ArrayList<RoomMessage> messages) {
        mList = messages;
        notifyDataSetChanged();
    }
}
