/*
 * Renders one ban-time entry as a list row with a title, a repeat description, an app count and an
 * on/off switch. The title and switch state can come from XML attributes when the layout is
 * inflated, and setBanTime later replaces them with the BanTime's own values. Switch changes go to
 * an OnSwitchCheckChangeListener along with this view, while taps and long presses go to an
 * OnLayoutListClick along with the stored BanTime. The row's own click, long-click and touch
 * handlers are attached only by setBanTime. A long press greys the background until the touch
 * handler sees the finger lift or the gesture cancel.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garrirex.messenger.Interface.OnLayoutListClick;
import com.garrirex.messenger.Interface.OnSwitchCheckChangeListener;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.Utils;

public class ItemTimeRestriction extends RelativeLayout {

    public static final String TAG = ItemTimeRestriction.class.getSimpleName();

    private Context context;

    private TextView tvTitle, tvRepeatTime, tvApps;
    private SwitchCompat switchIcon;

    /**
     * Title read from the XML attribute; it stays on screen until setBanTime overwrites the text.
     */
    private String title = "";
    /**
     * Initial switch state from the XML attribute. setRestrictionCheck keeps it in step, but
     * isChecked reads the switch rather than this field.
     */
    private boolean isCheck = false;

    /**
     * Entry shown by this row; it is null until setBanTime runs, and it is what both click
     * callbacks receive.
     */
    private BanTime banTime;

    private OnSwitchCheckChangeListener onSwitchCheckChangeListener;
    private OnLayoutListClick onLayoutListClick;
    // Check Long Pressed
    private boolean isSpeakButtonLongPressed = false;

    /**
     * The code-only constructor skips attribute reading, so the title stays empty and the switch
     * starts unchecked.
     */
    public ItemTimeRestriction(Context context) {
        super(context);

        this.context = context;

        // The layout is attached to this view before initView, because initView looks up the
        // inflated children by id.
        LayoutInflater.from(context).inflate(R.layout.view_time_restriction, this, true);

        initView();
    }

    public ItemTimeRestriction(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_time_restriction, this, true);

        // Attributes are read before initView so the title and checked state are already set when
        // the child views are filled.
        getAttrValue(context, attrs);

        initView();
    }

    public ItemTimeRestriction(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_time_restriction, this, true);

        getAttrValue(context, attrs);

        initView();
    }

    private void getAttrValue(Context context, AttributeSet attrs) {
        // As read here, index 1 holds the title string and index 0 the checked flag. A missing
        // attribute leaves the field at its default of an empty title or unchecked.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemTimeRestriction);

        if (typedArray.hasValue(1)) {
            title = typedArray.getString(1);
        }
        if (typedArray.hasValue(0)) {
            isCheck = typedArray.getBoolean(0, false);
        }

        typedArray.recycle();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);

        tvRepeatTime = findViewById(R.id.tv_repeat);

        tvApps = findViewById(R.id.tv_apps);

        switchIcon = findViewById(R.id.switch_icon);
        // The initial state is applied before the listener is attached, so it never fires
        // OnSwitchCheckChange.
        switchIcon.setChecked(isCheck);
        switchIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onSwitchCheckChangeListener != null) {
                    onSwitchCheckChangeListener.OnSwitchCheckChange(ItemTimeRestriction.this, isChecked);
                }
            }
        });
    }

    public void setOnSwitchCheckChangeListener(OnSwitchCheckChangeListener onSwitchCheckChangeListener) {
        this.onSwitchCheckChangeListener = onSwitchCheckChangeListener;
    }

    /**
     * Despite the name, this listener receives both plain taps and long presses.
     */
    public void setOnLayoutListLongClickListener(OnLayoutListClick onLayoutListClick) {
        this.onLayoutListClick = onLayoutListClick;
    }

    public void setRestrictionCheck(boolean isCheck) {
        this.isCheck = isCheck;
        // The switch listener is already attached, so a real change of state here also notifies
        // onSwitchCheckChangeListener.
        switchIcon.setChecked(isCheck);
    }

    public boolean isChecked() {
        return switchIcon.isChecked();
    }

    /**
     * Expects a non-null banTime with a non-null apps list. The title becomes the UTC time text
     * and the switch follows banTime.active.
     */
    public void setBanTime(BanTime banTime) {
        this.banTime = banTime;

        tvTitle.setText(banTime.getBanTimeUTC0());
        // Going through setRestrictionCheck means the switch callback fires when active differs
        // from the current state.
        setRestrictionCheck(banTime.active);

        tvRepeatTime.setVisibility(VISIBLE);
        tvRepeatTime.setText(Utils.getOffsetRepeatTime2(context, banTime));

        // The app count fills the d_apps format, so a ban with 3 apps shows that string with 3.
        tvApps.setText(String.format(getContext().getString(R.string.d_apps), banTime.apps.size()));
        tvApps.setVisibility(VISIBLE);

        // Event
        setOnClickListener(onClickListener);
        // Each call installs the same listener instances again, replacing whatever handlers the
        // row had before.
        setOnLongClickListener(onLongClickListener);
        // This touch listener consumes every event itself, so it must forward events for taps and
        // long presses to still be detected.
        setOnTouchListener(onLongClickEndListener);
    }

    public BanTime getBanTime() {
        return this.banTime;
    }

    // Event
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onLayoutListClick != null) {
                onLayoutListClick.OnLayoutClickListener(banTime);
            }
        }
    };

    // Event
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onLayoutListClick != null) {
                // The flag records that the grey highlight is showing, so the touch listener knows
                // to undo it.
                isSpeakButtonLongPressed = true;
                setBackgroundResource(R.color.gray_hint);
                onLayoutListClick.OnLayoutItemLongClickListener(banTime);
            }
            // Returning true consumes the long press, so no plain click follows when the finger
            // lifts. This holds even when no listener is set.
            return true;
        }
    };

    private View.OnTouchListener onLongClickEndListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // This listener runs before the view's own touch handling and returns true. Forwarding
            // the event keeps click and long-click detection working. Lifting the finger or a
            // cancelled gesture after a long press restores the white background.
            v.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (isSpeakButtonLongPressed) {
                    isSpeakButtonLongPressed = false;
                    setBackgroundResource(android.R.color.white);
                }
            }
            return true;
        }
    };
}
