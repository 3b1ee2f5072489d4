/*
 * Lets the user pick a minute limit from a looping seven-row wheel next to a fixed one-row wheel
 * showing a unit label. The first entry is a no-limit label and entries 1 to 60 show the minutes
 * zero-padded, so a wheel position equals the minute count. setMin and getMin exchange that
 * position directly. A band drawn behind the wheels marks the middle row. initWheelView runs after
 * the layout is inflated because it finds both wheels by id.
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

public class CustomMinPicker extends RelativeLayout {

    final public static String TAG = CustomMinPicker.class.getSimpleName();

    private Context context;
    private WheelView wheelViewMin;
    private WheelView wheelViewConst;

    public CustomMinPicker(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_custom_min_picker, this, true);
        initWheelView();
    }

    public CustomMinPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_custom_min_picker, this, true);
        initWheelView();
    }

    public CustomMinPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_custom_min_picker, this, true);
        initWheelView();
    }


    /**
     * Takes a position: 0 selects the no-limit entry and 15 selects "15", since entry 0 shifts
     * every minute to its own index.
     */
    public void setMin(int min)
    {
        wheelViewMin.setSelection(min);
    }

    /**
     * Returns the position, so 0 means no limit and 1 to 60 are minutes.
     */
    public int getMin()
    {
        return wheelViewMin.getCurrentPosition();
    }

    private void initWheelView() {
        wheelViewMin = findViewById(R.id.wheelview_min);
        wheelViewMin.setWheelAdapter(new SimpleWheelAdapter(context));
        wheelViewMin.setWheelData(getMinList());
        wheelViewMin.setWheelSize(7);
        wheelViewMin.setLoop(true);
        wheelViewMin.setStyle(getWheelStyle());

        // Holds only the label, with one visible row and looping off so it stays fixed beside the
        // minute wheel.
        wheelViewConst = findViewById(R.id.wheelview_constant);
        WheelData data = new WheelData();
        data.setName(getResources().getString(R.string.game_limit_min));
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
        // One seventh of the height per row; at 700 pixels the band spans y 300 to 400, drawn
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

    private ArrayList<WheelData> getMinList() {
        ArrayList<WheelData> list = new ArrayList<>();

        // Entry 0 is the no-limit label, which is what makes a position match its minute value.
        WheelData data = new WheelData();
        data.setName(getResources().getString(R.string.game_no_limit));
        list.add(data);

        // Values under 10 are zero-padded, e.g. 5 becomes "05", for 61 entries in all.
        for (int i = 1; i <= 60; i++) {
            WheelData data1 = new WheelData();
            if(i < 10)
                data1.setName("0" + i);
            else
                data1.setName(Integer.toString(i));
            list.add(data1);

        }

        return list;
    }
}
