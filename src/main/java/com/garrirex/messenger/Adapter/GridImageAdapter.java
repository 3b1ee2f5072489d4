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

/**
 * Grid of sticker images for one category, each row holding a drawable resource id. The list
 * starts with the Fox set, so the grid is never empty before a category is picked.
 */
@Deprecated
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    public static final String TAG = GridImageAdapter.class.getSimpleName();

    private Context context;

    private ArrayList<Integer> stickerImageList = new ArrayList<>();

    public GridImageAdapter(Context context) {
        this.context = context;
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
            // resId must be a drawable resource id taken from the current sticker list.
            imageView.setImageDrawable(context.getResources().getDrawable(resId));
        }
    }

    private void initList() {
        stickerImageList.clear();
        stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Fox));
    }

    /**
     * Categories 100 to 107 each select one sticker set. The list is cleared before the switch, so
     * any other value leaves the grid empty.
     */
    public void setStickerList(int category) {
        stickerImageList.clear();
        switch (category) {
            case 100:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Fox));
                break;
            case 101:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Panda));
                break;
            case 102:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Penguin));
                break;
            case 103:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Elephant));
                break;
            case 104:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Monkey));
                break;
            case 105:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.TIGER));
                break;
            case 106:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.DOG));
                break;
            case 107:
                stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.CAT));
                break;
        }
        // A full refresh is needed because the whole list is replaced, not just single rows.
        notifyDataSetChanged();
    }
}
