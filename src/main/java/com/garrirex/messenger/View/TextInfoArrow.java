/*
 * Labelled row with a title text and a content text inflated from a layout. getAttr stores XML
 * attribute values in fields and initView applies them, so getAttr must run first. The
 * one-argument constructor reads no attributes and shows empty text.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garrirex.messenger.R;

public class TextInfoArrow extends LinearLayout {

    public static final String TAG = TextInfoArrow.class.getSimpleName();

    private TextView tvTitle;

    private TextView tvContent;

    private String title = "";

    private String content = "";

    /**
     * Zero means no color attribute; initView then keeps the layout's color, and an attribute that
     * resolves to 0 is treated the same way.
     */
    private int contentTextColor = 0;

    private Context context;

    public TextInfoArrow(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_arrow_text_info, this, true);
        initView();
    }

    public TextInfoArrow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_arrow_text_info, this, true);
        getAttr(attrs);
        initView();
    }

    public TextInfoArrow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_arrow_text_info, this, true);
        getAttr(attrs);
        initView();
    }

    private void getAttr(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextInfoArrow);

        // Each value is read only when its attribute is present, so absent ones keep the
        // empty-string or zero defaults.
        if (typedArray != null && typedArray.hasValue(R.styleable.TextInfoArrow_textTitle)) {
            title = typedArray.getString(R.styleable.TextInfoArrow_textTitle);
        }

        if (typedArray != null && typedArray.hasValue(R.styleable.TextInfoArrow_textContent)) {
            content = typedArray.getString(R.styleable.TextInfoArrow_textContent);
        }

        if (typedArray != null && typedArray.hasValue(R.styleable.TextInfoArrow_contentTextColor)) {
            contentTextColor = typedArray.getColor(R.styleable.TextInfoArrow_contentTextColor, getResources().getColor(android.R.color.black));
        }

        // Releases the TypedArray once all three reads are done.
        typedArray.recycle();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);

        tvContent = findViewById(R.id.tv_content);
        tvContent.setText(content);

        if (contentTextColor != 0) {
            tvContent.setTextColor(contentTextColor);
        }
    }

    /**
     * Keeps the field in step with the shown text.
     */
    public void setTitle(String title) {
        this.title = title;
        tvTitle.setText(title);
    }

    public void setContent(String content) {
        this.content = content;
        tvContent.setText(content);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvContent() {
        return tvContent;
    }
}
