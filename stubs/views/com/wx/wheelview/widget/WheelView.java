// Stand-in for com.wx.wheelview.widget.WheelView (wheel picker library "wheelview", not served here).
// Own code, written from the app's pickers (View/Custom*Picker): a vertical wheel that shows
// wheelSize rows of its data with the selected item in the middle row. A drag turns it (wrapping
// round when loop is set) and a tap on a row selects that row; the listener hears each change of
// selection made by the user or by setSelection. getCurrentPosition() is -1 while it has no data.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.wx.wheelview.adapter.SimpleWheelAdapter;
import com.wx.wheelview.common.WheelData;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private SimpleWheelAdapter adapter;
    private List<WheelData> data = new ArrayList<>();
    private int wheelSize = 5;
    private boolean loop;
    private WheelViewStyle style = new WheelViewStyle();
    private OnWheelItemSelectedListener listener;
    private int position;
    private int downPosition;
    private float offset, downY, lastY;
    private boolean moved;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setWheelAdapter(SimpleWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    /** Keeps the list itself, so a list refilled in place shows once it is set again. */
    public void setWheelData(List<WheelData> list) {
        data = list == null ? new ArrayList<WheelData>() : list;
        position = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public void setWheelSize(int wheelSize) {
        this.wheelSize = Math.max(1, wheelSize);
        invalidate();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentPosition() {
        return data.isEmpty() ? -1 : position;
    }

    public void setSelection(int selection) {
        if (data.isEmpty()) return;
        int old = position;
        position = index(selection);
        offset = 0;
        invalidate();
        if (position != old) notifySelected();
    }

    // An index into data: wrapped when looping, clamped otherwise.
    private int index(int p) {
        int n = data.size();
        return loop ? ((p % n) + n) % n : Math.max(0, Math.min(p, n - 1));
    }

    private void notifySelected() {
        if (listener != null) listener.onItemSelected(position, data.get(position));
    }

    private float rowHeight() {
        return getHeight() / (float) wheelSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(style.backgroundColor);
        int n = data.size(), half = wheelSize / 2;
        float rowH = rowHeight();
        for (int k = -half - 1; k <= half + 1 && n > 0; k++) {
            int i = position + k;
            if (!loop && (i < 0 || i >= n)) continue;
            boolean selected = k == 0;
            float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, selected ? style.selectedTextSize : style.textSize,
                    getResources().getDisplayMetrics());
            paint.setTextSize(Math.min(size, rowH * 0.8f));
            paint.setColor(selected ? style.selectedTextColor : style.textColor);
            float cy = rowH * (half + k) + rowH / 2 + offset;
            WheelData item = data.get(index(i));
            String text = adapter != null ? adapter.getItemText(item) : String.valueOf(item.getName());
            canvas.drawText(text, getWidth() / 2f, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        float y = event.getY(), rowH = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                downPosition = position;
                moved = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += y - lastY;
                lastY = y;
                moved |= Math.abs(y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Dragging down brings earlier items into the middle row.
                while (offset > rowH / 2 && (loop || position > 0)) { position = index(position - 1); offset -= rowH; }
                while (offset < -rowH / 2 && (loop || position < data.size() - 1)) { position = index(position + 1); offset += rowH; }
                offset = Math.max(-rowH / 2, Math.min(offset, rowH / 2));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) position = index(position + (int) (y / rowH) - wheelSize / 2);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (position != downPosition) notifySelected();
                return true;
        }
        return false;
    }

    /** Colours are colour values, sizes are in sp. */
    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        public int textSize = 16;
        public int selectedTextSize = 20;
    }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object o);
    }
}
