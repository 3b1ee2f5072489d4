/*
 * Works out the square once per size change. While the view is drawn, it asks for a repaint of the
 * square about every 30 ms, and the sweeping line's position comes from the uptime clock rather
 * than stored state.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描框: the QR scanning frame drawn over the camera preview. The area outside a centred square
 * is dimmed, the square gets a border, corner marks and a line that sweeps down it.
 */
public class ScanBoxView extends View {
    public static final String TAG = ScanBoxView.class.getSimpleName();

    private static final long SCAN_PERIOD = 2000;   // ms per sweep

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frameRect = new Rect();
    private final float density;

    public ScanBoxView(Context context) {
        this(context, null);
    }

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The side is two thirds of the shorter edge, centred. A 1080×1920 view gives side 720,
        // left 180 and top 600.
        int side = Math.min(w, h) * 2 / 3;
        int left = (w - side) / 2, top = (h - side) / 2;
        frameRect.set(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Empty until the first size change, and for a view with zero width or height.
        if (frameRect.isEmpty()) return;
        int w = getWidth(), h = getHeight();
        Rect f = frameRect;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, w, f.top, paint);
        canvas.drawRect(0, f.bottom, w, h, paint);
        canvas.drawRect(0, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, w, f.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(f, paint);

        float len = 16 * density, thick = 4 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GREEN);
        for (int i = 0; i < 4; i++) {
            // i values 0 and 2 are the left corners, 1 and 3 the right; 0 and 1 are the top
            // corners, 2 and 3 the bottom. Each corner is an L made of two 16 dp by 4 dp bars.
            float x = (i % 2 == 0) ? f.left : f.right - len;
            float y = (i < 2) ? f.top : f.bottom - thick;
            canvas.drawRect(x, y, x + len, y + thick, paint);       // horizontal arm
            float vx = (i % 2 == 0) ? f.left : f.right - thick;
            float vy = (i < 2) ? f.top : f.bottom - len;
            canvas.drawRect(vx, vy, vx + thick, vy + len, paint);   // vertical arm
        }

        // The fraction of the 2000 ms period that has passed, times the height. At uptime 12500
        // ms, 500/2000 puts the line a quarter of the way down; after each period it jumps back to
        // the top.
        float lineY = f.top + f.height() * (SystemClock.uptimeMillis() % SCAN_PERIOD) / (float) SCAN_PERIOD;
        canvas.drawRect(f.left + thick, lineY, f.right - thick, lineY + 2 * density, paint);
        // Schedules the next frame, which keeps the sweep moving for as long as onDraw keeps
        // running.
        postInvalidateDelayed(30, f.left, f.top, f.right, f.bottom);
    }
}
