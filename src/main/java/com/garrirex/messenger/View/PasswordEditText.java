/*
 * Wraps a password EditText with a show/hide toggle label and an icon slot, and acts as its own
 * click listener and text watcher. The hint can come from an XML attribute. Tapping the toggle
 * flips between a visible-password and a masked input type and keeps the cursor at the end of the
 * text. Typing controls the toggle: an empty field hides it and forces the masked state, and any
 * text shows it again.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrirex.messenger.R;

public class PasswordEditText extends RelativeLayout implements View.OnClickListener, TextWatcher {

    public static final String TAG = PasswordEditText.class.getSimpleName();

    private Context context;

    private EditText etPassword;
    private TextView tvShow;
    private ImageView imgIcon;

    // Password EditText
    private boolean isShown = false;
    /**
     * Hint from the XML attribute; it stays empty when the attribute is absent or the view is
     * built in code.
     */
    private String hint = "";

    public PasswordEditText(Context context) {
        super(context);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_password_edittext, this, true);
        // The code-only constructor reads no attributes, so the hint stays empty.
        initView();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_password_edittext, this, true);

        getAttr(attrs);
        initView();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_password_edittext, this, true);

        getAttr(attrs);
        initView();
    }

    private void getAttr(AttributeSet attrs) {
        // Index 0 of this styleable is read as the hint text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText);

        if (typedArray.hasValue(0)) {
            hint = typedArray.getString(0);
        }

        typedArray.recycle();
    }

    public void initView() {
        tvShow = findViewById(R.id.tv_show);
        tvShow.setOnClickListener(this);

        etPassword = findViewById(R.id.password);
        etPassword.setHint(hint);
        // The typeface is reset to the default, here and after every input-type change, so the
        // masked field keeps the same font as visible text.
        etPassword.setTypeface(Typeface.DEFAULT);
        etPassword.addTextChangedListener(this);

        imgIcon = findViewById(R.id.img_icon);
    }

    public String getPassword() {
        // Returns an empty string when the field is empty, otherwise the text as typed.
        return !TextUtils.isEmpty(etPassword.getText().toString()) ? etPassword.getText().toString() : "";
    }

    /**
     * Gives callers direct access to the inner field, for example to attach their own listeners.
     */
    public EditText getEtPassword() {
        return etPassword;
    }

    public void setImgIcon(Drawable drawable) {
        imgIcon.setImageDrawable(drawable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_show:
                // Flips the shown state. The label then names the next action: Hide while the
                // password is visible, Show while it is masked.
                isShown = !isShown;
                if (isShown) {
                    tvShow.setText(getResources().getString(R.string.hide));
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                } else {
                    tvShow.setText(getResources().getString(R.string.show));
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                etPassword.setTypeface(Typeface.DEFAULT);
                // Moves the cursor back to the end after the input type changes.
                etPassword.setSelection(etPassword.getText().length());
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the field, for example by deleting every character, resets the view to masked
        // with the label reading Show. INVISIBLE rather than GONE keeps the toggle's space, so the
        // layout does not shift.
        if (TextUtils.isEmpty(s)) {
            tvShow.setText(getResources().getString(R.string.show));
            tvShow.setVisibility(INVISIBLE);

            isShown = false;
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setTypeface(Typeface.DEFAULT);

        } else {
            // Any non-empty text makes the toggle reachable again without changing the current
            // shown or masked state.
            tvShow.setVisibility(VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
