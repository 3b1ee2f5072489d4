/*
 * Image view that draws a text badge over its image, using the same scheme as the button variant.
 * Text changes remeasure the badge rectangle and baseline relative to the origin. The first draw
 * afterwards offsets them by the canvas centre and caches the result in rectF. Options come from
 * XML attributes in initAttr or from the setters, and the badge is painted only while the text is
 * non-empty. Unlike the button, the geometry fields start as empty objects, and measuring is
 * skipped for empty text.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.garrirex.messenger.R;

public class ImageViewWithBadge extends AppCompatImageView {

    // Text position
    private final float textSize = 10.5f; // SP
    /**
     * Pixel offsets used as-is; only textSize goes through SP conversion.
     */
    private final int textMarginLeft = 8;
    private final int textMarginTop = 10;
    private final int textPaddingLeft = 10;
    private final int textPaddingTop = 2;

    // Options
    private int badgeBackgroundColor = Color.RED;
    private int badgeTextColor = Color.WHITE;
    private String badgeText = "";
    private float badgeCornerRadius = 0;
    private boolean isRoundBadge = false;

    // Draw variables
    private Paint backgroundPaint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * null forces onDraw to rebuild the on-screen rectangle; updateBadgeTextRects resets it on
     * every text change.
     */
    private RectF rectF = null;
    /**
     * Start empty rather than null, so these are never null even when the one-argument constructor
     * skips initAttr.
     */
    private RectF roundRectBaselineF = new RectF();
    private PointF badgeTextBaselinePoint = new PointF();


    public ImageViewWithBadge(Context context) {
        super(context);
    }

    public ImageViewWithBadge(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttr(context, attrs);
    }

    public ImageViewWithBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(context, attrs);
    }

    public void clearBadgeText() {
        setBadgeText("");
    }

    /**
     * newText must not be null, since its length is read at once.
     */
    public void setBadgeText(String newText) {
        badgeText = newText;
        updateBadgeTextRects();
        invalidate();
    }

    public void setBadgeBackgroundColor(int color) {
        badgeBackgroundColor = color;
        invalidate();
    }

    public void setBadgeTextColor(int color){
        badgeTextColor = color;
        invalidate();
    }
    private void initAttr(Context context, AttributeSet attrs){
        // Get view attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewWithBadge);
        // Each index is a slot in the styleable array and is read only when that attribute is set,
        // otherwise the defaults above remain.
        if (a.hasValue(0)) {
            badgeBackgroundColor = a.getColor(0, Color.RED);
        }

        if (a.hasValue(3)) {
            badgeTextColor = a.getColor(3, Color.WHITE);
        }

        if (a.hasValue(1)) {
            badgeCornerRadius = a.getDimension(1, 0);
        }

        if (a.hasValue(4)) {
            isRoundBadge = a.getBoolean(4, false);
        }
        if (a.hasValue(2)) {
            badgeText = a.getString(2);
        }
        a.recycle();

        // Measures any XML-supplied text so the first draw has a rectangle to offset.
        updateBadgeTextRects();
    }

    private void updateBadgeTextRects()
    {
        rectF = null;

        // Measured with the same size and alignment that onDraw applies to the field Paint, so the
        // computed box fits the drawn text.
        Paint textPaint = new Paint();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.LEFT);

        Rect textBounds = new Rect();

        // For empty text the previous geometry is kept unchanged; onDraw draws nothing in that
        // case, so the old values are never read.
        if(badgeText.length() > 0) {
            textPaint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);

            float measuredWidth = textPaint.measureText(badgeText);

            // Rounded rect around text
            roundRectBaselineF = new RectF(textMarginLeft, textMarginTop, textMarginLeft + measuredWidth + textPaddingLeft * 2, textPaddingTop * 2 + textMarginTop + textBounds.height() * 2);

            // Text - aligned by left bottom point
            badgeTextBaselinePoint = new PointF(textMarginLeft + textPaddingLeft, textMarginTop + textPaddingTop + textBounds.height() / 2 + textBounds.top * -1);
        }
    }

    /**
     * Increments the size from 1 until the text is at least targetWidth wide, then returns that
     * size; an empty string never reaches a positive target.
     */
    private int determineMaxTextSize(String s, float targetWidth) {
        int size = 0;
        Paint paint = new Paint();

        do {
            paint.setTextSize(++size);
        } while (paint.measureText(s) < targetWidth);

        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        backgroundPaint.setColor(badgeBackgroundColor);
        textPaint.setColor(badgeTextColor);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.LEFT);

        float margin;

        // For four or more characters the badge moves left by canvas width / 6 in integer maths,
        // e.g. 60 px wide gives -10.
        if (badgeText.length() >= 4)
            margin = -1 * canvas.getWidth() / 6;
        else margin = 0;

        if (badgeText.length() > 0) {
            // Align circles in center
            if(rectF == null) {
                rectF = new RectF(canvas.getWidth() / 2 + roundRectBaselineF.left + margin,
                        canvas.getHeight() / 2 + roundRectBaselineF.top,
                        canvas.getWidth() / 2 + roundRectBaselineF.right + margin,
                        canvas.getHeight() / 2 + roundRectBaselineF.bottom);
            }

            if(isRoundBadge) {
                // Radius is half the rect height; the horizontal extent of the text box does not
                // affect it.
                canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.height()/2, backgroundPaint);
            } else {
                canvas.drawRoundRect(rectF, badgeCornerRadius, badgeCornerRadius, backgroundPaint);
            }

            // Align text by left bottom point
            canvas.drawText(badgeText, canvas.getWidth() / 2 + badgeTextBaselinePoint.x + margin,
                                       canvas.getHeight() / 2 + badgeTextBaselinePoint.y, textPaint);
        }
    }
}
