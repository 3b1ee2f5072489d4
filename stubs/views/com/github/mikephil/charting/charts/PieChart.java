// Stand-in for com.github.mikephil.charting.charts.PieChart (MPAndroidChart, not served here).
// Own code, written from WatchStorageActivity: draws the entries of its PieData as a plain pie on
// a Canvas, each slice sized by its share of the total, starting at the top and going clockwise.
// Optional parts: percentages on the slices, a hole and a translucent ring (radii in percent of
// the pie radius), a colour key (Legend) and the data set label (Description). With touch and
// rotation enabled, a drag turns the pie. A total that is not above 0 draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private PieData data;
    private boolean rotationEnabled = true, touchEnabled = true, drawCenterText = true;
    private float holeRadius = 50, transparentCircleRadius = 55;   // percent of the pie radius
    private float rotation, lastAngle;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** The centre text is the data set label, written in the hole. */
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PieDataSet set = data == null ? null : data.getDataSet();
        // With no data this draws nothing, where MPAndroidChart writes its no-data text instead.
        if (set == null || set.getEntries() == null) return;
        List<PieEntry> entries = set.getEntries();
        float total = 0;
        for (PieEntry e : entries) if (e.getValue() > 0) total += e.getValue();
        if (!(total > 0)) return;

        float line = paint.getTextSize() * 1.5f;
        float legendHeight = legend.isEnabled() ? line * entries.size() : 0;
        float cx = getWidth() / 2f, cy = (getHeight() - legendHeight) / 2f;
        float r = Math.min(getWidth(), getHeight() - legendHeight) / 2f * 0.9f;
        if (r <= 0) return;
        oval.set(cx - r, cy - r, cx + r, cy + r);

        float start = rotation - 90;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            float value = entries.get(i).getValue();
            if (!(value > 0)) continue;
            float sweep = value / total * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            if (data.isDrawValuesEnabled()) {
                double mid = Math.toRadians(start + sweep / 2);
                float tr = r * (0.5f + Math.max(holeRadius, 0) / 200f);   // halfway across the ring
                paint.setColor(Color.WHITE);
                // Each slice always shows its share in percent, where MPAndroidChart shows the
                // entry value unless percent values are turned on.
                canvas.drawText(String.format("%.1f %%", value / total * 100), cx + (float) Math.cos(mid) * tr,
                        cy + (float) Math.sin(mid) * tr, paint);
            }
            start += sweep;
        }
        if (transparentCircleRadius > holeRadius) {
            paint.setColor(0x64FFFFFF);
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, paint);
        }
        if (holeRadius > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
            // The centre text here is the data set label, where MPAndroidChart writes the text
            // given to setCenterText.
            if (drawCenterText && set.getLabel() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(set.getLabel(), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; legend.isEnabled() && i < entries.size(); i++) {
            float y = getHeight() - legendHeight + line * i;
            paint.setColor(set.getColor(i));
            canvas.drawRect(line * 0.5f, y + line * 0.2f, line * 1.1f, y + line * 0.8f, paint);
            paint.setColor(Color.BLACK);
            String label = entries.get(i).getLabel();
            canvas.drawText(label == null ? "" : label, line * 1.4f, y + line * 0.7f, paint);
        }
        // The description written here is the data set label, where MPAndroidChart writes the
        // Description's own text.
        if (description.isEnabled() && set.getLabel() != null) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), getWidth() - line * 0.5f, getHeight() - line * 0.3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !rotationEnabled) return false;
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            rotation = (rotation + angle - lastAngle) % 360;
            invalidate();
        }
        lastAngle = angle;
        return true;
    }
}
