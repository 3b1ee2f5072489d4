/*
 * Backs a GridView of sticker images for one sticker set and sends a tapped sticker as a chat
 * message. The set is a list of drawable resource ids: the fox set at construction and whichever
 * set setStickerList picks later, which clears, refills and redraws. On a tap, the drawable's
 * resource entry name goes into a MessageData's stickerURL and is sent through MessageManager to
 * the StickerView's room, but only when that room id isn't empty. Cell size comes from the grid's
 * column width, read on the first getView and cached.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garrirex.messenger.Constant.StickerConstant;
import com.garrirex.messenger.Manager.MessageManager;
import com.garrirex.messenger.Module.MessageData;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.CollectionUtils;
import com.garrirex.messenger.View.StickerView;

import java.util.ArrayList;

public class StickerImageAdapter extends BaseAdapter {

    public static final String TAG = StickerImageAdapter.class.getSimpleName();

    private StickerView stickerView;
    private Context context;
    /**
     * -1 means not read yet; the first getView stores the grid's column width here, and since only
     * -1 triggers a read, the stored value, even 0, is kept for the adapter's life.
     */
    private int columnWidth = -1;
    /**
     * Total width given by the caller; cells fall back to a fifth of it.
     */
    private int width = 0;

    private ArrayList<Integer> stickerImageList = new ArrayList<>();

    public StickerImageAdapter(StickerView stickerView, Context context, int width) {
        this.stickerView = stickerView;
        this.context = context;
        this.width = width;
        initList();
    }

    @Override
    public int getCount() {
        return stickerImageList.size();
    }

    @Override
    public Drawable getItem(int i) {
        // Loads a fresh Drawable from resources on each call.
        return context.getResources().getDrawable(stickerImageList.get(i));
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids can't tell stickers apart.
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // A new cell is inflated each time; convertView is not reused.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sticker_image, viewGroup, false);
        ImageView imageView = v.findViewById(R.id.img_sticker_image);
        // Fallback size: a width of 1080 gives 216 per cell. It stays only when the column width
        // is 0 or less.
        imageView.getLayoutParams().width = width / 5;
        imageView.setImageDrawable(context.getResources().getDrawable(stickerImageList.get(i)));

        if (columnWidth == -1) {
            // The cast requires the parent to be a GridView; any other parent throws a
            // ClassCastException.
            columnWidth = ((GridView) viewGroup).getColumnWidth();
        }
        if(columnWidth > 0){
            // Height and width both equal the column width, so each sticker cell is square.
            imageView.getLayoutParams().height = columnWidth;
            imageView.getLayoutParams().width = columnWidth;
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The room is checked at tap time, so a StickerView assigned a room after the cell
                // was built still sends; with no room the tap does nothing.
                if(!TextUtils.isEmpty(stickerView.getRoomID())) {
                    MessageData messageData = new MessageData();
                    // The resource entry name is sent, not the numeric id, so the sticker is
                    // identified by name.
                    messageData.stickerURL = context.getResources().getResourceEntryName(stickerImageList.get(i));
                    MessageManager.getInstance().sendMessage(context, stickerView.getRoomID(), messageData);
                }
            }
        });

        return v;
    }

    private void initList(){
        // Starts on the same set as STICKER_FOX.
        stickerImageList.clear();
        stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Fox));
    }

    public void setStickerList(int stickerId){
        // Cleared first so the new set replaces the old one instead of adding to it.
        stickerImageList.clear();
        // An id outside STICKER_FOX to STICKER_CAT leaves the grid empty.
        switch (stickerId){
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
        // The grid redraws with the cached columnWidth, which carries over from one set to the
        // next.
        notifyDataSetChanged();
    }
}
