/*
 * Draws the image as a center-cropped, rounded picture inside the view. When pointRadius is
 * positive it can add a filled background circle, a white ring and a small filled dot at the
 * top-right corner. The paints come from attribute values, and setBackgroundColor rebuilds them.
 * onDraw turns any drawable into a bitmap, crops it to a square, masks it to a rounded shape and
 * draws it inset from the edges. With no drawable it falls back to normal ImageView drawing.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.garrirex.messenger.R;

public class PhotoImageView extends AppCompatImageView {

    public static final String TAG = PhotoImageView.class.getSimpleName();

    private Context context;

    /**
     * Fill color for the background circle and the corner dot; black when the attribute is
     * missing.
     */
    private int backgroundColor = 0;
    /**
     * Radius of the corner dot in pixels. It also sets the image inset and the ring width, and at
     * zero the circle, ring and dot are all skipped.
     */
    private float pointRadius = 0;
    private boolean showProfileBorder = false;

    private Paint mPaint;
    private Paint mStrokePaint;

    public PhotoImageView(Context context) {
        super(context);
        this.context = context;
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        getAttr(attrs);
    }

    public PhotoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        getAttr(attrs);
    }

    private void getAttr(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PhotoImageView);

        backgroundColor = typedArray.getColor(0, getResources().getColor(android.R.color.black));
        pointRadius = typedArray.getDimension(1, 0f);
        showProfileBorder = typedArray.getBoolean(2, false);

        typedArray.recycle();

        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(backgroundColor);

        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(Color.WHITE);
        // The ring is half as thick as the dot radius, so a radius of 8 px gives a 4 px white
        // ring.
        mStrokePaint.setStrokeWidth(pointRadius / 2);
    }

    /**
     * Does not call super, so the view's own background is untouched. The color only feeds the
     * circle and dot paint.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setScaleType(ImageView.ScaleType.CENTER_CROP);

        Drawable drawable = getDrawable();

        if (null != drawable) {
            Bitmap bitmap;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof ColorDrawable) {
                // A plain color becomes a view-sized bitmap filled with that color.
                bitmap = Bitmap.createBitmap(getWidth(), getHeight() ,Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(((ColorDrawable) drawable).getColor());
            } else if (drawable instanceof GifDrawable) {
                // For an animated GIF only its first frame is drawn.
                bitmap = ((GifDrawable) drawable).getFirstFrame();
            } else {
                // Other drawables are rendered into a view-sized bitmap.
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Rect oldBounds = drawable.copyBounds();
                drawable.setBounds(0, 0, getWidth(), getHeight());
                drawable.draw(new Canvas(bitmap));
                // The drawable's bounds are restored after the off-screen render, so its own later
                // drawing is unaffected.
                drawable.setBounds(oldBounds);
            }

            if (pointRadius > 0) {
                // With a 100 px wide view and a radius of 8, this circle is centered at (50, 50)
                // with radius 46.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() - pointRadius) / 2, mPaint);
            }

            // Center-crop the source to a square so it is not stretched into the target rect.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // For example, a 200×100 bitmap gives size 100 and an x offset of 50, keeping the
            // middle square.
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);

            // Draw the rounded image inset by the point ring
            Bitmap roundBitmap  = getRoundBitmap(bitmap, getWidth() / 2);
            // The image is shrunk by 1.5 times the radius on every side, so a radius of 8 gives an
            // inset of 12 and a destination rect from 12 to 88 in a 100 px view.
            int inset = (int)(pointRadius * 1.5);
            canvas.drawBitmap(roundBitmap, (new Rect(0, 0, roundBitmap.getWidth(), roundBitmap.getHeight())), new Rect(inset,inset,getWidth()-inset,getHeight()-inset), mPaint);

            if (pointRadius > 0 && showProfileBorder) {
                // With width 100 and a radius of 8, the ring radius is (100 − 24) / 2 = 38, which
                // matches the inset image's edge.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() - pointRadius * 3) / 2, mStrokePaint);
            }

            if (pointRadius > 0) {
                // The dot is centered at (width − r, r) with radius r, so it touches the top and
                // right edges.
                canvas.drawCircle(getWidth() - pointRadius, pointRadius, pointRadius, mPaint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * The corner radius passed in is applied in bitmap pixels. The view's padding shrinks the
     * masked area, so padded regions come out transparent.
     */
    private Bitmap getRoundBitmap(Bitmap bitmap, int pixels) {
        Paint paint = new Paint();
        Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);

        final int color = 0xffffffff;

        Rect rect = new Rect(getPaddingLeft(), getPaddingTop(), bitmap.getWidth()-getPaddingRight(), bitmap.getHeight()-getPaddingBottom());

        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas, so everything outside the mask stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the bitmap only where the opaque white rounded rect was drawn, which
        // produces the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return roundBitmap;
    }
}
