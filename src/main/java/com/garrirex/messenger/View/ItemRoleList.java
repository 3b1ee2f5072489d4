/*
 * List row that shows an adult's photo, name and a role label, and reports taps and long presses
 * on the row. setAdult fills the views from an Adult and a role constant. One OnLayoutListClick
 * listener receives both the click and the long click with the current adult. A long press turns
 * the inner layout grey and sets a flag. The touch listener sees the release or cancel, clears the
 * flag and turns the layout white again.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.Interface.OnLayoutListClick;
import com.garrirex.messenger.Manager.ImageManager;
import com.garrirex.messenger.Module.Adult;
import com.garrirex.messenger.R;

public class ItemRoleList extends LinearLayout {
    public static final String TAG = ItemRoleList.class.getSimpleName();
    private OnLayoutListClick onLayoutListClick;
    /**
     * Shared by the long-click and touch listeners; true only between a handled long press and the
     * next ACTION_UP or ACTION_CANCEL.
     */
    private boolean isSpeakButtonLongPressed = false;

    /**
     * Starts as an empty Adult, so a click before setAdult passes a non-null placeholder to the
     * listener.
     */
    public Adult mAdult = new Adult();

    public ItemRoleList(Context context) {
        super(context);

        // Each constructor inflates with attach set to true and then wires click, long-click and
        // touch handling onto the same row layout.
        LayoutInflater.from(context).inflate(R.layout.item_child_manager, this, true);


        findViewById(R.id.ll_item_layout).setOnClickListener(onClickListener);
        findViewById(R.id.ll_item_layout).setOnLongClickListener(onLongClickListener);
        findViewById(R.id.ll_item_layout).setOnTouchListener(onLongClickEndListener);
    }

    public ItemRoleList(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.item_child_manager, this, true);

        findViewById(R.id.ll_item_layout).setOnClickListener(onClickListener);
        findViewById(R.id.ll_item_layout).setOnLongClickListener(onLongClickListener);
        findViewById(R.id.ll_item_layout).setOnTouchListener(onLongClickEndListener);
    }

    public ItemRoleList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.item_child_manager, this, true);

        findViewById(R.id.ll_item_layout).setOnClickListener(onClickListener);
        findViewById(R.id.ll_item_layout).setOnLongClickListener(onLongClickListener);
        findViewById(R.id.ll_item_layout).setOnTouchListener(onLongClickEndListener);
    }

    public void setAdult(Adult adult, int role, Context context) {

        this.mAdult = adult;
        TextView tvRelation = findViewById(R.id.tv_relation);

        PhotoImageView imgPhoto = findViewById(R.id.img_photo);
        // The application context is passed to the image loader rather than the caller's context.
        ImageManager.setImagePhoto(context.getApplicationContext(), imgPhoto, mAdult.photo);

        TextView tvTitle = findViewById(R.id.tv_name);
        tvTitle.setText(mAdult.getName());
        // TYPE_ROLE_MANAGER and TYPE_ROLE_CAREGIVER show the waiting label until confirmed, while
        // TYPE_ROLE_SUPER_MANAGER shows administrator regardless. Any other value leaves the
        // previous relation text in place.
        switch (role) {
            case Constant.TYPE_ROLE_MANAGER:
                if (mAdult.confirm)
                    tvRelation.setText(getResources().getString(R.string.parent));
                else
                    tvRelation.setText(getResources().getString(R.string.waiting_confirm));
                break;
            case Constant.TYPE_ROLE_CAREGIVER:
                if (mAdult.confirm)
                    tvRelation.setText(getResources().getString(R.string.caregiver));
                else
                    tvRelation.setText(getResources().getString(R.string.waiting_confirm));
                break;
            case Constant.TYPE_ROLE_SUPER_MANAGER:
                tvRelation.setText(getResources().getString(R.string.administrator));
                break;

        }
    }

    /**
     * Forwards the adult currently bound by setAdult; does nothing until a listener is set.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onLayoutListClick != null)
                onLayoutListClick.OnLayoutClickListener(mAdult);
        }
    };

    /**
     * Returning true even without a listener marks the long press as consumed, so no ordinary
     * click follows it on release.
     */
    private View.OnLongClickListener onLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onLayoutListClick != null) {
                // The flag is set only when the grey highlight was applied, so ACTION_UP or
                // ACTION_CANCEL restores white only after a handled long click.
                isSpeakButtonLongPressed = true;
                findViewById(R.id.ll_layout).setBackgroundResource(R.color.gray_hint);
                onLayoutListClick.OnLayoutItemLongClickListener(mAdult);
            }

            return true;
        }
    };

    /**
     * A touch listener returning true stops the framework calling onTouchEvent itself. Calling it
     * here keeps the view's own click and long-click detection running while still watching for
     * release.
     */
    private View.OnTouchListener onLongClickEndListener = new View.OnTouchListener() {
        @Override

        public boolean onTouch(View view, MotionEvent motionEvent) {


            view.onTouchEvent(motionEvent);

            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                if(isSpeakButtonLongPressed){
                    isSpeakButtonLongPressed =false;
                    findViewById(R.id.ll_layout).setBackgroundResource(android.R.color.white);

                }
            }

            return true;
        }
    };

    /**
     * Despite its name, this sets the listener for both the click and the long click; null turns
     * both callbacks off.
     */
    public void setOnLayoutListLongClickListener(OnLayoutListClick listener) {
        this.onLayoutListClick = listener;
    }


}
