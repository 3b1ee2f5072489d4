/*
 * Lets the user pick a percentage in steps of 5 from a looping five-row wheel, next to a fixed
 * one-row wheel showing "%". The wheel lists 0, 5, up to 95, and setValue and getValue exchange
 * the wheel position, not the percent. Position k shows k times 5, so setValue(4) shows 20 and
 * getValue returns 4 for it. A band drawn behind the wheels marks a row. Both wheels are found by
 * id after the layout is inflated.
 */
package com.garrirex.messenger.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.garrirex.messenger.R;
import com.wx.wheelview.adapter.SimpleWheelAdapter;
import com.wx.wheelview.common.WheelData;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

public class CustomPercentPicker extends RelativeLayout {

    final public static String TAG = CustomPercentPicker.class.getSimpleName();

    private WheelView wheelView;
    private WheelView wheelViewConst;
    private Context context;

    public CustomPercentPicker(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_custom_percent_picker, this, true);
        initWheelView();
    }

    public CustomPercentPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_custom_percent_picker, this, true);
        initWheelView();
    }

    public CustomPercentPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_custom_percent_picker, this, true);
        initWheelView();
    }

    /**
     * Expects a position from 0 to 19; the shown percent is five times it.
     */
    public void setValue(int value)
    {
        wheelView.setSelection(value);
    }

    /**
     * Returns the index, e.g. 19 when 95 is shown, not the percent itself.
     */
    public int getValue()
    {
        return wheelView.getCurrentPosition();
    }

    private void initWheelView() {
        wheelView = findViewById(R.id.wheelview);
        wheelView.setWheelAdapter(new SimpleWheelAdapter(context));
        wheelView.setWheelData(getList());
        // Five rows visible at once; looping wraps from 95 back to 0.
        wheelView.setWheelSize(5);
        wheelView.setLoop(true);
        wheelView.setStyle(getWheelStyle());

        // Holds only the "%" label, with one row and no looping so it stays fixed.
        wheelViewConst = findViewById(R.id.wheelview_constant);
        WheelData data = new WheelData();
        data.setName("%");
        ArrayList<WheelData> list = new ArrayList<>();
        list.add(data);
        wheelViewConst.setWheelAdapter(new SimpleWheelAdapter(context));
        wheelViewConst.setWheelData(list);
        wheelViewConst.setWheelSize(1);
        wheelViewConst.setLoop(false);
        wheelViewConst.setStyle(getWheelStyle());

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // At a measured height of 350, item_height is 50 and the band spans y 150 to 200, drawn
        // before the children so the wheels paint over it.
        int item_height = (getMeasuredHeight()) / 7;
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.green_new_bg_time_picker));
        canvas.drawRect(0,
                item_height * 3,
                getMeasuredWidth(),
                item_height * 4,
                paint);
        super.dispatchDraw(canvas);
    }


    private WheelView.WheelViewStyle getWheelStyle() {
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = getResources().getColor(android.R.color.transparent);
        style.selectedTextSize = 25;
        style.selectedTextColor = getResources().getColor(R.color.gray_bottom_bar);
        style.textSize = 23;
        style.textColor = getResources().getColor(R.color.gray_new_time_picker);
        return style;
    }

    private ArrayList<WheelData> getList() {
        ArrayList<WheelData> list = new ArrayList<>();
        // Twenty entries from 0 to 95 in steps of 5; 100 is not included.
        for (int i = 0; i < 20; i++) {
            WheelData data = new WheelData();
            data.setName(Integer.toString(i * 5));
            list.add(data);
        }
        return list;
    }
}
