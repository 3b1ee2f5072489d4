/*
 * Shows a row of title icons above a sticker or emoji grid and turns taps on them into the image
 * set the grid loads. The mode is read from the shared StickerView each time. addImageToList
 * builds the icons for that mode, and onBindViewHolder tags each icon with a set constant. A tap
 * either flips the mode (position 0) or passes the tag to the sticker or emoji image adapter given
 * through the setters. In sticker mode, a tapped set that is neither free nor bought is gated on
 * the stored friend count unless setUnlock(true) was called; the listener then gets a message and
 * the grid falls back to the highest set that count allows.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Constant.StickerConstant;
import com.garrirex.messenger.FennecApplication;
import com.garrirex.messenger.Interface.OnEmotionItemClickListener;
import com.garrirex.messenger.Module.FennecProduct;
import com.garrirex.messenger.Module.Purchase;
import com.garrirex.messenger.ProductConstant;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.StickerView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Title strip for the sticker/emoji panel. Position 0 switches between the sticker set
 * (IMAGE_TYPE_STICKER) and the emoji set (IMAGE_TYPE_EMOJI). Every other position carries a tag
 * that picks the set loaded into the image adapter.
 */
public class StickerTitleAdapter extends RecyclerView.Adapter<StickerTitleAdapter.StickerTitleHolder> {

    public static final String TAG = StickerTitleAdapter.class.getSimpleName();

    /**
     * Drawable ids for the icons, rebuilt by addImageToList on every mode change; index 0 is
     * always the icon whose tap switches mode.
     */
    private ArrayList<Integer> titleList = new ArrayList<>();
    private StickerImageAdapter stickerImageAdapter;
    private EmojiImageAdapter emojiImageAdapter;
    private OnEmotionItemClickListener onEmotionItemClickListener;
    private StickerView stickerView;
    /**
     * When true, sticker taps skip the friend count gate, so an unbought set loads just as tapped.
     */
    private boolean unlock;

    /**
     * Thresholds on the number of friends still missing: up to 3, the message names the missing
     * count; above that, it names the total needed.
     */
    private static final int ADD_MORE_FRIENDS_LESSEQUAL_THAN_3 = 3;
    private static final int ADD_MORE_FRIENDS_MOREEQUAL_THAN_4 = 4;

    /**
     * Friend counts needed for the four gated sets, checked by getLockedEmotion from the highest
     * tag down and mirrored in getUnlockTag.
     */
    private static final int UNLOCK_MON_FRIEND_COUNT = 2;
    private static final int UNLOCK_TIGER_FRIEND_COUNT = 4;
    private static final int UNLOCK_DOG_FRIEND_COUNT = 6;
    private static final int UNLOCK_CAT_FRIEND_COUNT = 8;

    public StickerTitleAdapter(StickerView stickerView) {
        onEmotionItemClickListener = onEmotionItemClickListener;
        this.stickerView = stickerView;
        // Fills the icons for whatever mode StickerView reports at construction.
        addImageToList();
    }

    @Override
    public StickerTitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_title, parent, false);
        return new StickerTitleHolder(view);
    }

    @Override
    public void onBindViewHolder(final StickerTitleHolder holder, final int position) {
        holder.imgTitle.setImageDrawable(stickerView.getResources().getDrawable(titleList.get(position)));

        // IMAGE_TYPE_STICKER: sticker titles, otherwise emoji titles
        if (stickerView.getImageType() == StickerConstant.IMAGE_TYPE_STICKER)
            switch (position) {
                // Positions 1 to 8 follow the order of the sticker icons added in addImageToList;
                // position 0 gets no tag because its tap never reads one.
                case 1:
                    holder.imgTitle.setTag(StickerConstant.STICKER_FOX);
                    break;
                case 2:
                    holder.imgTitle.setTag(StickerConstant.STICKER_PANDA);
                    break;
                case 3:
                    holder.imgTitle.setTag(StickerConstant.STICKER_PENGUIN);
                    break;
                case 4:
                    holder.imgTitle.setTag(StickerConstant.STICKER_ELEPHANT);
                    break;
                case 5:
                    holder.imgTitle.setTag(StickerConstant.STICKER_MON);
                    break;
                case 6:
                    holder.imgTitle.setTag(StickerConstant.STICKER_TIGER);
                    break;
                case 7:
                    holder.imgTitle.setTag(StickerConstant.STICKER_DOG);
                    break;
                case 8:
                    holder.imgTitle.setTag(StickerConstant.STICKER_CAT);
                    break;
            }
        else {
            switch (position) {
                // Emoji mode has only positions 1 to 4 after the switch icon, matching its five
                // icons.
                case 1:
                    holder.imgTitle.setTag(StickerConstant.EMOJI_FACE);
                    break;
                case 2:
                    holder.imgTitle.setTag(StickerConstant.EMOJI_GESTURE);
                    break;
                case 3:
                    holder.imgTitle.setTag(StickerConstant.EMOJI_PEOPLE_GESTURE);
                    break;
                case 4:
                    holder.imgTitle.setTag(StickerConstant.EMOJI_SYMBOL);
                    break;
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping the mode and rebuilding the list ends in notifyDataSetChanged, which
                // rebinds every row with the new mode's tags.
                if (position == 0) {
                    stickerView.changeImageType();
                    addImageToList();
                } else {
                    switch (stickerView.getImageType()) {
                        case StickerConstant.IMAGE_TYPE_STICKER:
                            // The tag set in onBindViewHolder picks the set; when the friend gate
                            // rejects it, getLockedEmotion returns a lower tag, and -1 means keep
                            // the tapped one.
                            int id_tag = (int) holder.imgTitle.getTag();
                            if (!isPurchased(id_tag, holder.imgTitle.getContext())) {
                                if (!unlock) {
                                    int emotion = getLockedEmotion(holder);
                                    if (emotion != -1) id_tag = emotion;
                                }
                            }
                            // Nothing loads until setStickerImageAdapter has been called.
                            if (stickerImageAdapter != null) stickerImageAdapter.setStickerList(id_tag);
                            break;
                        case StickerConstant.IMAGE_TYPE_EMOJI:
                            if (emojiImageAdapter != null)
                                emojiImageAdapter.setEmojiImageList((int) holder.imgTitle.getTag());
                            break;
                    }

                }
            }
        });
    }

    /**
     * Tags up to 103 are free; above that, a tag counts as bought when a stored purchase's
     * product, or any product in its bundle, has that sticker constant.
     */
    private boolean isPurchased(int id_tag, Context context) {

        /*
            Return true for free items....
         */

        if (id_tag <= 103)
            return true;

        ArrayList<Purchase> purchaseList = SharedPreferenceUtils.getPurchaseList(context);
        for (Purchase purchase : purchaseList) {
            FennecProduct product = ProductConstant.getInstance().getProduct(purchase.sku);
            // A product without bundledSkus stands for one set; a bundle is checked through the
            // product of each of its skus.
            if (product.bundledSkus == null) {
                if (product.stickerConstant == id_tag)
                    return true;
            } else {
                for (String sku : product.bundledSkus) {
                    FennecProduct product1 = ProductConstant.getInstance().getProduct(sku);
                    if (product1.stickerConstant == id_tag)
                        return true;
                }
            }

        }

        return false;
    }

    /**
     * Checks the gates from the highest tag down, so each tag meets only the first threshold it
     * exceeds: above 106 needs 8 friends, above 105 needs 6, above 104 needs 4, above 103 needs 2.
     * When short, it sends the gated set and a message to the listener and returns the fallback
     * tag; otherwise it returns -1. Example: tag 107 with 3 friends fails the 8 gate, sends the
     * message for 8, and returns 104. The listener must be set first, or this throws.
     */
    private int getLockedEmotion(StickerTitleHolder holder) {

        int friendCount = SharedPreferenceUtils.getFriendCount(FennecApplication.getInstance());

        if ((int) holder.imgTitle.getTag() > 106) {
            //unlock current character only require 8 friends
            if (friendCount < UNLOCK_CAT_FRIEND_COUNT) {
                String message = getMessage(UNLOCK_CAT_FRIEND_COUNT, friendCount);
                onEmotionItemClickListener.OnItemClick(StickerConstant.STICKER_CAT, message);
                return getUnlockTag(friendCount);
            }
        }
        else if ((int) holder.imgTitle.getTag() > 105) {
            //unlock current character only require 6 friends
            if (friendCount < UNLOCK_DOG_FRIEND_COUNT) {
                String message = getMessage(UNLOCK_DOG_FRIEND_COUNT, friendCount);
                onEmotionItemClickListener.OnItemClick(StickerConstant.STICKER_DOG, message);
                return getUnlockTag(friendCount);
            }
        }
        else if ((int) holder.imgTitle.getTag() > 104) {
            //unlock current character only require 4 friends
            if (friendCount < UNLOCK_TIGER_FRIEND_COUNT) {
                String message = getMessage(UNLOCK_TIGER_FRIEND_COUNT, friendCount);
                onEmotionItemClickListener.OnItemClick(StickerConstant.STICKER_TIGER, message);
                return getUnlockTag(friendCount);
            }
        }
        else if ((int) holder.imgTitle.getTag() > 103) {
            //unlock current character only require 2 friends
            if (friendCount < UNLOCK_MON_FRIEND_COUNT) {
                String message = getMessage(UNLOCK_MON_FRIEND_COUNT, friendCount);
                onEmotionItemClickListener.OnItemClick(StickerConstant.STICKER_MON, message);
                return getUnlockTag(friendCount);
            }
        }
        return -1;
    }

    /**
     * Builds the hint from the required total and the current count. Example: 6 needed with 4
     * friends leaves 2 missing, so the first string is formatted with "2"; 8 needed with 2 friends
     * leaves 6 missing, so the second string is formatted with "8".
     */
    private String getMessage(int unlock_mon_friend_count, int friendCount) {
        int counts = unlock_mon_friend_count - friendCount;
        String message;
        if (counts <= ADD_MORE_FRIENDS_LESSEQUAL_THAN_3) {
            message = String.format(FennecApplication.getInstance().getResources().
                    getString(R.string.add_more_friends_lessequal_than_3), String.valueOf(counts));
        } else {
            message = String.format(FennecApplication.getInstance().getResources().
                    getString(R.string.add_more_friends_moreequal_than_4), String.valueOf(unlock_mon_friend_count));
        }
        return message;
    }

    @Override
    public int getItemCount() {
        return titleList.size();
    }

    public void setStickerImageAdapter(StickerImageAdapter stickerImageAdapter) {
        this.stickerImageAdapter = stickerImageAdapter;
    }

    public void setEmojiImageAdapter(EmojiImageAdapter emojiImageAdapter) {
        this.emojiImageAdapter = emojiImageAdapter;
    }

    /**
     * Clears and refills the icons for the current mode, then redraws the whole strip: nine icons
     * in sticker mode, five in emoji mode.
     */
    private void addImageToList() {
        titleList.clear();
        switch (stickerView.getImageType()) {
            case StickerConstant.IMAGE_TYPE_STICKER:
                titleList.add(R.drawable.e_1f642);
                titleList.add(R.drawable.fox001);
                titleList.add(R.drawable.panda005);
                titleList.add(R.drawable.penguin011);
                titleList.add(R.drawable.elep001);
                titleList.add(R.drawable.mon001);
                titleList.add(R.drawable.tig008);
                titleList.add(R.drawable.dog006);
                titleList.add(R.drawable.cat001);
                break;
            case StickerConstant.IMAGE_TYPE_EMOJI:
                titleList.add(R.drawable.fox001);
                titleList.add(R.drawable.e_1f642);
                titleList.add(R.drawable.e_1f44d_1f3fc);
                titleList.add(R.drawable.e_1f64b_1f3fb);
                titleList.add(R.drawable.e_2764);
                break;
        }
        notifyDataSetChanged();
    }

    public class StickerTitleHolder extends RecyclerView.ViewHolder {

        public ImageView imgTitle;


        public StickerTitleHolder(View itemView) {
            super(itemView);
            imgTitle = itemView.findViewById(R.id.img_sticker_title);
        }
    }

    public void setEmotionItemClickListener(OnEmotionItemClickListener onEmotionItemClickListener) {
        this.onEmotionItemClickListener = onEmotionItemClickListener;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    /**
     * Maps a friend count to the highest set it unlocks: under 2 gives 103, 2 to 3 gives 104, 4 to
     * 5 gives 105, 6 to 7 gives 106, and 8 or more gives -1. From getLockedEmotion the count is
     * always below a gate of at most 8, so -1 never comes back there.
     */
    private int getUnlockTag(int friendCount) {
        int unlockTag = -1;
        if (friendCount < UNLOCK_MON_FRIEND_COUNT)
            unlockTag = 103;
        else if (friendCount < UNLOCK_TIGER_FRIEND_COUNT)
            unlockTag = 104;
        else if (friendCount < UNLOCK_DOG_FRIEND_COUNT)
            unlockTag = 105;
        else if (friendCount < UNLOCK_CAT_FRIEND_COUNT)
            unlockTag = 106;
        return unlockTag;
    }
}
