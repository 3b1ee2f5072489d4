/*
 * Backs a GridView of emoji images; tapping one inserts that emoji into an EditText at the cursor
 * as an image span. The grid starts with the face list and setEmojiImageList swaps in another
 * category. A tapped image's resource entry name, wrapped in square brackets, becomes the text
 * key, and EmojiConstant maps that key back to the drawable that is drawn over it.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.garrirex.messenger.Constant.EmojiConstant;
import com.garrirex.messenger.Constant.StickerConstant;
import com.garrirex.messenger.R;

import java.util.ArrayList;

public class EmojiImageAdapter extends BaseAdapter {
    public static final String TAG = EmojiImageAdapter.class.getSimpleName();

    private Context context;
    private EditText editText;
    private ArrayList<Integer> emojiImageList = new ArrayList<>();
    /**
     * -1 means not yet read; the GridView's column width is read once, on the first getView call,
     * and reused after that.
     */
    int columnWidth = -1;

    public EmojiImageAdapter(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;

        for (int resId : EmojiConstant.getInstance().getEmojiFaceList()) {
            emojiImageList.add(resId);
        }
    }

    @Override
    public int getCount() {
        return emojiImageList.size();
    }

    @Override
    public Drawable getItem(int position) {
        return context.getResources().getDrawable(emojiImageList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new cell view.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_image, parent, false);
        ImageView imageView = v.findViewById(R.id.img_sticker_image);
        imageView.setImageResource(emojiImageList.get(position));
        imageView.setPadding(10, 10, 10, 10);

        if (columnWidth == -1) {
            // The parent must be a GridView, or this cast throws.
            columnWidth = ((GridView) parent).getColumnWidth();
        }
        // A positive width makes every cell square with side columnWidth; at 0 the layout's own
        // size is kept.
        if (columnWidth > 0) {
            imageView.getLayoutParams().height = columnWidth;
            imageView.getLayoutParams().width = columnWidth;
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the drawable's resource entry name, which addEmoji wraps in brackets to
                // form the key.
                addEmoji(editText, context.getResources().getResourceEntryName(emojiImageList.get(position)));

            }
        });

        return v;
    }

    /**
     * Codes EMOJI_FACE to EMOJI_SYMBOL select the face, gesture, people-gesture and symbol lists.
     * Any other code leaves the grid empty.
     */
    public void setEmojiImageList(int kindOfEmojiList) {
        // Cleared first, so an unknown code leaves the grid empty rather than keeping the old
        // list.
        emojiImageList.clear();
        switch (kindOfEmojiList) {
            case StickerConstant.EMOJI_FACE:
                for (int resId : EmojiConstant.getInstance().getEmojiFaceList()) {
                    emojiImageList.add(resId);
                }
                break;
            case StickerConstant.EMOJI_GESTURE:
                for (int resId : EmojiConstant.getInstance().getEmojiGestureList()) {
                    emojiImageList.add(resId);
                }
                break;
            case StickerConstant.EMOJI_PEOPLE_GESTURE:
                for (int resId : EmojiConstant.getInstance().getEmojiPeopleGestureList()) {
                    emojiImageList.add(resId);
                }
                break;
            case StickerConstant.EMOJI_SYMBOL:
                for (int resId : EmojiConstant.getInstance().getEmojiSymbolList()) {
                    emojiImageList.add(resId);
                }
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Builds "[name]" as text and covers it with an ImageSpan whose height equals the EditText's
     * text size, keeping the drawable's aspect ratio. Because the insert is the last step, any
     * exception from the lookups is printed and nothing is inserted.
     */
    private void addEmoji(EditText editText, String emojiName) {
        float textSize = editText.getTextSize();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        try {
            String key = "[" + emojiName + "]";
            ssb.append(key);
            Drawable d = context.getResources().getDrawable(EmojiConstant.getInstance().getEmojiImageId(key));
            int width = d.getIntrinsicWidth();
            int height = d.getIntrinsicHeight();

            float scaleWidth;
            // Example: a 64x48 drawable at text size 40 gives a ratio of 1.333, so the bounds are
            // 53x40 after truncation.
            scaleWidth = (float) ((1.0 * width) / height);
            d.setBounds(0, 0, (int) (scaleWidth * textSize), (int) (textSize));
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            // The span covers exactly the key, which is the whole builder; EXCLUSIVE_EXCLUSIVE
            // keeps text typed at either edge out of the span.
            ssb.setSpan(span, ssb.length() - key.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Inserts at the selection end, so selected text is kept and the emoji goes after it.
            editText.getText().insert(editText.getSelectionEnd(), ssb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
