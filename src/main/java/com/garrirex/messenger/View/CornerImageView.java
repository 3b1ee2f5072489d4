/*
 * An image view that clips its drawing to a rounded rectangle covering the whole view, with the
 * corner radius read from the CornerImageView styled attribute.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.garrirex.messenger.R;

public class CornerImageView extends AppCompatImageView {

    public static final String TAG = CornerImageView.class.getSimpleName();

    private Context context;
    /**
     * Corner radius in pixels. It stays 0, which gives square corners, when the view is built in
     * code or the attribute is absent.
     */
    private float radius = 0;

    public CornerImageView(Context context) {
        super(context);
        this.context = context;
    }

    public CornerImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        getAttrValue(context, attrs);
    }

    public CornerImageView( Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        getAttrValue(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip path is rebuilt on every draw from the current size, so it follows layout
        // changes. Clipping before super.onDraw makes the image itself respect the rounded
        // corners.
        Path path = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    private void getAttrValue(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CornerImageView);
        // index 0 is the corner radius attribute
        if (array.hasValue(0)) {
            radius = array.getDimension(0, 8);
        }
        // Recycling hands the TypedArray back for reuse, so it must not be read after this line.
        array.recycle();
    }
}
