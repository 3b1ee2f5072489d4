/*
 * Shows a locked sticker set as a preview grid and offers three ways to unlock it: inviting
 * friends from the app, buying in the shop, or entering an unlock code. The sticker type, an
 * optional theme colour and a hint message all come from the launching intent and drive the grid,
 * the toolbar title and the background drawables. When the unlock code screen or the shop reports
 * success, this screen returns RESULT_OK to its own caller and closes, tagging the result with
 * which screen succeeded. The inner adapter holds the drawable ids of the chosen set and sizes
 * every cell from the screen height.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.Constant.StickerConstant;
import com.garrirex.messenger.FennecApplication;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.CollectionUtils;

import java.util.ArrayList;

public class UnlockEmotionAddFriendHintActivity extends ToolbarActivity implements View.OnClickListener{

    public static final String TAG = UnlockEmotionAddFriendHintActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * tell an unlock-code result from a shop result.
     */
    private final static int REQUEST_UNLOCK_CODE = 1;
    private final static int ENTER_FENNEC_SHOP = 2;

    private Toolbar     toolbar;

    private GridView recycleView;
    private GridViewAdapter gridImageAdapter;

    /**
     * Sticker set code read from the emotion_type extra; it picks the grid contents and title and
     * is forwarded unchanged to the unlock code screen.
     */
    private int type;
    /**
     * Stays null when the caller sent no color extra, and both places that read it then fall back
     * to FEN_GREEN.
     */
    private Constant.FenColor styleColor;

    private Button          inviteBtn;
    private Button          buyBtn;
    private Button          unlockCodeBtn;

    private TextView textArea;


    /**
     * Localised toolbar titles for the four sets this screen can name, filled in onCreate rather
     * than at declaration because the activity's resources are not available while fields are
     * initialised.
     */
    private String MONKEY_TITLE;
    private String TIGER_TITLE;
    private String DOG_TITLE;
    private String CAT_TITLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MONKEY_TITLE = getResources().getString(R.string.kungfu_monkey);
        TIGER_TITLE = getResources().getString(R.string.zac_tiger);
        DOG_TITLE = getResources().getString(R.string.pooch_dog);
        CAT_TITLE = getResources().getString(R.string.mia_cat);

        setContentView(R.layout.activity_unlock_emotion_add_friend);

        // Order matters: initValues reads type and styleColor set here and uses the views and
        // adapter created by initViews, and initListener needs the buttons from initViews too.
        getIntentValue();

        initViews();
        initValues();
        initListener();

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * All three buttons route to this activity's onClick, which dispatches on the view id.
     */
    private void initListener() {
        inviteBtn.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        unlockCodeBtn.setOnClickListener(this);
    }

    /**
     * The launching intent must carry extras, since getExtras() is dereferenced without a check; a
     * missing emotion_type reads as 0 through getInt's default.
     */
    private void getIntentValue(){
        type = getIntent().getExtras().getInt("emotion_type");
        if(getIntent().getExtras().containsKey("color"))
            styleColor = (Constant.FenColor) getIntent().getExtras().getSerializable("color");
    }

    private void initValues() {
        // A missing emotion_message key gives null, which the TextView shows as empty text.
        textArea.setText(getIntent().getExtras().getString("emotion_message"));

        // emotion types STICKER_MON to STICKER_CAT are the monkey, tiger, dog and cat sticker sets
        String animalSet = "";
        if(type == StickerConstant.STICKER_MON) {
            animalSet = MONKEY_TITLE;
            gridImageAdapter.setStickerList(StickerConstant.STICKER_MON);
        }else if (type == StickerConstant.STICKER_TIGER) {
            animalSet = TIGER_TITLE;
            gridImageAdapter.setStickerList(StickerConstant.STICKER_TIGER);
        }else if (type == StickerConstant.STICKER_DOG) {
            animalSet = DOG_TITLE;
            gridImageAdapter.setStickerList(StickerConstant.STICKER_DOG);
        }else if (type == StickerConstant.STICKER_CAT) {
            animalSet = CAT_TITLE;
            gridImageAdapter.setStickerList(StickerConstant.STICKER_CAT);
        }
        if(gridImageAdapter == null)
            gridImageAdapter.notifyDataSetChanged();

        // Called after the branch so the title matches the chosen set.
        initToolbar(animalSet);

        // A null styleColor is treated as FEN_GREEN, which lands in the default branch: the plain
        // toolbar shape with green gradient buttons.
        switch (styleColor == null ? Constant.FenColor.FEN_GREEN : styleColor) {
            case FEN_RED:
                toolbar.setBackground(getResources().getDrawable(R.drawable.shape_gradient_toolbar_red));
                inviteBtn.setBackground(getResources().getDrawable(R.drawable.shape_gradient_button_red));
                buyBtn.setBackground(getResources().getDrawable(R.drawable.shape_gradient_button_red));
                unlockCodeBtn.setBackground(getResources().getDrawable(R.drawable.shape_gradient_button_red));
                break;
            case FEN_YELLOW:
                toolbar.setBackground(getResources().getDrawable(R.drawable.shape_gradient_toolbar_yellow));
                inviteBtn.setBackground(getResources().getDrawable(R.drawable.shape_gradient_button_yellow));
                buyBtn.setBackground(getResources().getDrawable(R.drawable.shape_gradient_button_yellow));
                unlockCodeBtn.setBackground(getResources().getDrawable(R.drawable.shape_gradient_button_yellow));
                break;
            case FEN_BLUE:
                toolbar.setBackground(getResources().getDrawable(R.drawable.shape_gradient_toolbar_blue));
                inviteBtn.setBackground(getResources().getDrawable(R.drawable.shape_gradient_button_blue));
                buyBtn.setBackground(getResources().getDrawable(R.drawable.shape_gradient_button_blue));
                unlockCodeBtn.setBackground(getResources().getDrawable(R.drawable.shape_gradient_button_blue));
                break;
            default:
                toolbar.setBackground(getResources().getDrawable(R.drawable.shape_toolbar));
                inviteBtn.setBackground(getResources().getDrawable(R.drawable.shape_gradient_button_green));
                buyBtn.setBackground(getResources().getDrawable(R.drawable.shape_gradient_button_green));
                unlockCodeBtn.setBackground(getResources().getDrawable(R.drawable.shape_gradient_button_green));
                break;
        }
    }

    /**
     * Must run after setContentView so the ids resolve; the adapter starts empty until
     * setStickerList fills it.
     */
    private void initViews() {
        textArea                    = findViewById(R.id.text_area);
        toolbar                     = findViewById(R.id.toolbar);
        inviteBtn                   = findViewById(R.id.btn_invite_from_app);
        buyBtn                      = findViewById(R.id.btn_buy);
        unlockCodeBtn               = findViewById(R.id.btn_enter_unlock_code);
        recycleView                 = findViewById(R.id.recyclerview);

        gridImageAdapter            = new GridViewAdapter();
        recycleView.setAdapter(gridImageAdapter);
    }

    /**
     * Success from either child screen is passed up as RESULT_OK with a bundle holding one key,
     * that child's TAG with an empty value, and this screen then finishes; the caller can check
     * the key to learn which route unlocked. Cancelled results leave this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_UNLOCK_CODE && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString(UnlockCodeActivity.TAG, "");
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            finish();
        }


        if (requestCode == ENTER_FENNEC_SHOP && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString(ShopActivity.TAG, "");
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            finish();
        }
    }

    /**
     * The invite route uses plain startActivity, so nothing it does comes back through
     * onActivityResult. The unlock code screen receives the theme colour, defaulted to green, plus
     * the sticker type; the shop receives no extras.
     */
    @Override
    public void onClick(View view) {
        Bundle bundle = null;
        switch (view.getId()) {
            case R.id.btn_invite_from_app:
                startActivity(new Intent().setClass(this, AddFriendActivity.class));
                break;
            case R.id.btn_enter_unlock_code:
                bundle = new Bundle();
                Constant.FenColor color = styleColor;
                if(color == null){
                    color = Constant.FenColor.FEN_GREEN;
                }
                bundle.putSerializable("color", color);
                bundle.putInt("emotion_type", type);
                startActivityForResult(new Intent().setClass(this, UnlockCodeActivity.class).putExtras(bundle), REQUEST_UNLOCK_CODE);
                break;
            case R.id.btn_buy:
                startActivityForResult(new Intent().setClass(this, ShopActivity.class), ENTER_FENNEC_SHOP);
                break;
            default:
                break;
        }
    }

    /**
     * Grid adapter over the drawable resource ids of one sticker set; getItem and getItemId both
     * return the position itself, not the drawable id.
     */
    private class GridViewAdapter extends BaseAdapter {

        private ArrayList<Integer> stickerImageList = new ArrayList<Integer>();


        @Override
        public int getCount() {
            return stickerImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the grid recycles a cell, otherwise builds a new centred, padded
         * ImageView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(UnlockEmotionAddFriendHintActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(5, 5, 5, 5);
            } else {
                imageView = (ImageView) convertView;
            }
            // The drawable and the layout params are set on every bind, so a recycled view always
            // gets the current set's image and the current height.
            imageView.setImageDrawable(getResources().getDrawable(stickerImageList.get(position)));
            // Cell height is (screen height px − 304dp in px − status bar px) / 4 with integer
            // division. Example: 1920 px screen, density 3, 72 px status bar gives 304 × 3 = 912,
            // then (1920 − 912 − 72) / 4 = 234 px per cell.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ((int) (getResources().getDisplayMetrics().heightPixels - convertDpToPixel(304, FennecApplication.getInstance()) - getStatusBarHeight())/4)));
            return imageView;

        }

        private void initList() {
            stickerImageList.clear();
            stickerImageList.addAll(CollectionUtils.IntsToIntegerArray(StickerConstant.StickerDrawableIds.Fox));
        }


        /**
         * Clears first, so switching type replaces the set rather than appending to it. Codes
         * STICKER_FOX to STICKER_CAT map to the named sets; any other code leaves the grid empty.
         * The grid is refreshed either way.
         */
        public void setStickerList(int type) {

            stickerImageList.clear();
            switch (type) {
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
                default:
                    break;
            }
            notifyDataSetChanged();

        }





    }





    /**
     * Multiplies dp by the display density, for example 304dp at density 2.75 gives 836 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        return dp * getDensity(context);
    }
    public static float getDensity(Context context){
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Looks up the platform dimen status_bar_height; getIdentifier returns 0 when it is absent, so
     * the result stays 0 and nothing is subtracted from the cell height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
