/*
 * Emotion picker that builds its grid adapters lazily: the sticker adapter on the first
 * dispatchDraw, once the panel width is known, and the emoji adapter on the first setEditText.
 * Each new adapter is also handed to the title adapter, which drives the title strip.
 * changeImageType swaps the grid between the two adapters. On the first draw the panel is also
 * sized to 40% of the screen height below the status bar.
 */
package com.garrirex.messenger.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Adapter.EmojiImageAdapter;
import com.garrirex.messenger.Adapter.StickerImageAdapter;
import com.garrirex.messenger.Adapter.StickerTitleAdapter;
import com.garrirex.messenger.Constant.StickerConstant;
import com.garrirex.messenger.Interface.OnEmotionItemClickListener;
import com.garrirex.messenger.R;

/**
 * Emotion panel with a horizontal title strip above one grid. The grid shows stickers
 * (IMAGE_TYPE_STICKER, 4 columns) or emoji (IMAGE_TYPE_EMOJI, 8 columns).
 */
public class StickerView extends LinearLayout {

    public static final String TAG = StickerView.class.getSimpleName();

    private RecyclerView recyclerView;

    private GridView gridView;

    private StickerTitleAdapter stickerTitleAdapter;

    private StickerImageAdapter stickerImageAdapter;

    private EmojiImageAdapter emojiImageAdapter;

    private String roomID = "";

    private int imageType = StickerConstant.IMAGE_TYPE_STICKER;

    private EditText editText;

    /**
     * Must be an Activity, because dispatchDraw casts it to read the display size.
     */
    Context mContext;

    public StickerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_sticker, this, true);
        initView();
        mContext = context;
    }

    public StickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_sticker, this, true);
        initView();
        mContext = context;
    }

    public StickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_sticker, this, true);
        initView();
        mContext = context;
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        stickerTitleAdapter = new StickerTitleAdapter(this);
        recyclerView.setAdapter(stickerTitleAdapter);

        gridView = findViewById(R.id.gridview);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Runs once, on the first draw, when getWidth already reflects layout; the null adapter
        // marks that this has not happened yet.
        if (stickerImageAdapter == null) {
            stickerImageAdapter = new StickerImageAdapter(this, getContext(), getWidth());
            stickerTitleAdapter.setStickerImageAdapter(stickerImageAdapter);

            Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);

            int statusBar = getStatusBarHeight();
            double rate = 0.4;
            // E.g. a 2000 px tall display with an 80 px status bar gives (2000 - 80) * 0.4 = 768
            // px.
            int bigHeight = (int) ((point.y - statusBar) * rate);

            // Looks up the panel by id within this view's tree and overwrites its layout height.
            StickerView sticker_view = findViewById(R.id.sticker_view);
            sticker_view.getLayoutParams().height = bigHeight;
            gridView.setAdapter(stickerImageAdapter);
        }
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;

        // Only the first EditText is bound to the emoji adapter; later calls update the field, but
        // the adapter keeps the first one.
        if (emojiImageAdapter == null) {
            emojiImageAdapter = new EmojiImageAdapter(getContext(), editText);
            stickerTitleAdapter.setEmojiImageAdapter(emojiImageAdapter);
        }
    }

    public void changeImageType() {
        // Switches only when the target adapter exists, so before setEditText or before the first
        // draw the call leaves the grid unchanged.
        if (imageType == StickerConstant.IMAGE_TYPE_STICKER && emojiImageAdapter != null) {
            imageType = StickerConstant.IMAGE_TYPE_EMOJI;
            gridView.setNumColumns(8);
            gridView.setAdapter(emojiImageAdapter);
        } else if (imageType == StickerConstant.IMAGE_TYPE_EMOJI && stickerImageAdapter != null) {
            imageType = StickerConstant.IMAGE_TYPE_STICKER;
            gridView.setNumColumns(4);
            gridView.setAdapter(stickerImageAdapter);
        }
    }

    public int getImageType() {
        return imageType;
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // taken as 0.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void setEmotionItemClickListener(OnEmotionItemClickListener onEmotionItemClickListener) {
        stickerTitleAdapter.setEmotionItemClickListener(onEmotionItemClickListener);
    }

    public void setUnlock(boolean isUnlock) {
        stickerTitleAdapter.setUnlock(isUnlock);
        // Refreshes every title item so the new unlock state shows at once.
        stickerTitleAdapter.notifyDataSetChanged();
    }

}
