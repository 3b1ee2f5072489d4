/*
 * Shows sticker images in a RecyclerView grid, one drawable resource id per cell. The constructor
 * fills the list with the Fox set. setStickerList later replaces the contents with another set and
 * refreshes the grid. Each ViewHolder reads its id from stickerImageList at bind time and resolves
 * the drawable through the adapter's context.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Constant.StickerConstant;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.CollectionUtils;

import java.util.ArrayList;

@Deprecated
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    public static final String TAG = GridImageAdapter.class.getSimpleName();

    private Context context;

    /**
     * Holds drawable resource ids, not images. Its order is the grid order, and its size is the
     * item count.
     */
    private ArrayList<Integer> stickerImageList = new ArrayList<>();

    public GridImageAdapter(Context context) {
        this.context = context;
        // Fills the list before the adapter is attached, so the first layout already shows the Fox
        // stickers and setStickerList does not have to be called first.
        initList();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout view you have created for the list rows here
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_image, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Here you apply the data to the views you have inflated in the layout
        holder.fillData(stickerImageList.get(position));

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return stickerImageList.size();
    }

    /**
     * Declared as an inner (non-static) class so that fillData can use the outer adapter's context
     * to load resources.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super (itemView);
            // Find your RecyclerView items' subviews here
            initViews(itemView);
        }

        private void initViews(final View view) {
            imageView = view.findViewById(R.id.img_sticker_image);
        }

        public void fillData(int resId) {
            // Resolves the drawable through the outer adapter's context on every bind. Recycled
            // holders are therefore always redrawn with the id of their current position.
            imageView.setImageDrawable(context.getResources().getDrawable(resId));
        }
    }

    private void initList() {
        stickerImageList.clear();
        // CollectionUtils converts the constant int array into boxed values, because addAll needs
        // a collection of Integer.
        stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Fox));
    }

    /**
     * Categories STICKER_FOX to STICKER_CAT each select one sticker set. The list is cleared before
     * the switch, so any other value leaves the grid empty.
     */
    public void setStickerList(int category) {
        stickerImageList.clear();
        switch (category) {
            case StickerConstant.STICKER_FOX:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Fox));
                break;
            case StickerConstant.STICKER_PANDA:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Panda));
                break;
            case StickerConstant.STICKER_PENGUIN:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Penguin));
                break;
            case StickerConstant.STICKER_ELEPHANT:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Elephant));
                break;
            case StickerConstant.STICKER_MON:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Monkey));
                break;
            case StickerConstant.STICKER_TIGER:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.TIGER));
                break;
            case StickerConstant.STICKER_DOG:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.DOG));
                break;
            case StickerConstant.STICKER_CAT:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.CAT));
                break;
        }
        // A single full refresh is used because the whole list may change size. For example,
        // switching from a 12-item set to an 8-item set removes 4 cells.
        notifyDataSetChanged();
    }
}
