/*
 * Fills a GridView with sticker images from an array of drawable resource IDs passed to
 * setStickerList. Each cell is inflated fresh in getView. It is made square at the grid's column
 * width once that width is known; until then it is a quarter of the width given in the
 * constructor.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.CollectionUtils;

import java.util.ArrayList;

public class BuyStickersAdapter extends BaseAdapter {
    public static final String TAG = BuyStickersAdapter.class.getSimpleName();

    private Context context;
    private int columnWidth = -1;
    private ArrayList<Integer> stickerImageList = new ArrayList<>();
    private int width = 0;

    public BuyStickersAdapter(Context context, int width) {
        this.context = context;
        this.width = width;
    }

    @Override
    public int getCount() {
        return stickerImageList.size();
    }

    @Override
    public Drawable getItem(int position) {
        // Loads the drawable for the resource ID at this position on each call, instead of
        // returning a stored object.
        return context.getResources().getDrawable(stickerImageList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_image, parent, false);
        ImageView imgSticker = v.findViewById(R.id.img_sticker_image);
        // Starts at a quarter of the constructor width, so 1080 gives 270. This value is replaced
        // below once a positive column width is known.
        imgSticker.getLayoutParams().width = width / 4;
        imgSticker.setImageDrawable(context.getResources().getDrawable(stickerImageList.get(position)));

        // The value -1 means the column width has not been read yet. It is read once from the
        // parent, which must be a GridView or the cast fails. If the grid reports 0 because it is
        // not laid out yet, the field stays 0 and is never read again, so the quarter-width size
        // stays in use.
        if (columnWidth == -1) {
            GridView gridView = (GridView) parent;
            columnWidth = gridView.getColumnWidth();
        }
        if (columnWidth > 0) {
            imgSticker.getLayoutParams().height = columnWidth;
            imgSticker.getLayoutParams().width = columnWidth;
        }

        imgSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return v;
    }

    public void setStickerList(int[] stickerList){
        stickerImageList.clear();
        stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(stickerList));
        notifyDataSetChanged();
    }
}
