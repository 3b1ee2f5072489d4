/*
 * AppCompat button whose background follows its clickable state, using the normal drawable when
 * clickable and the faded drawable when not.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.garrirex.messenger.R;

public class CustomButton extends AppCompatButton {

    final public static String TAG = CustomButton.class.getSimpleName();

    private Context context;

    public CustomButton(Context context) {
        super(context);
        this.context = context;
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The super call comes first so the state is stored before the background changes. Only
     * setClickable swaps the drawable here; other state changes leave it as it is.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if(clickable)
            this.setBackgroundResource(R.drawable.new_btn_white);
        else
            this.setBackgroundResource(R.drawable.new_btn_white_fad);
    }
}
