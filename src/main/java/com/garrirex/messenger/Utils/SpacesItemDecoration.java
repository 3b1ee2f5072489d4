/*
 * Gives each calendar cell in a RecyclerView equal padding on all four sides and colours its date
 * text and background by position. The host picks a mode with setCalendarType and marks the
 * selected cell with setClickPosition; both values are read again each time getItemOffsets runs
 * for a child. In click mode the text fades with distance from the selected cell; in scroll mode
 * it fades with distance from the middle visible slot, and the selected cell is still highlighted.
 */
package com.garrirex.messenger.Utils;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.R;
import com.garrirex.messenger.ViewHolder.HorizontalCalendarHolder;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    public static final String TAG = SpacesItemDecoration.class.getSimpleName();
    private int clickPosition = -1;
    private CalendarType type = CalendarType.TYPE_CLICK;
    public enum CalendarType {
        TYPE_CLICK, TYPE_SCROLL
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // With a width of 1080 px and an item width of 51 px, the next step gives (1080 - 357) /
        // 15 = 48 px; the int division drops the remainder.
        int itemWidthPx = (int) Utils.convertDpToPixel(17, view.getContext());
        int parentWidth = parent.getMeasuredWidth();

        // Spread the space left by 7 visible items over 15 paddings
        int space = (parentWidth - itemWidthPx * 7) / 15;

        // Padding is set on the item view itself rather than through outRect, so outRect stays
        // untouched and the spacing widens the cell.
        view.setPadding(space, space, space, space);

        switch (type) {
            case TYPE_CLICK:
                setClickTextColor(view, parent);
                break;
            case TYPE_SCROLL:
                setScrollTextColors(view, parent);
                break;
        }

    }

    /**
     * Measures against findFirstVisibleItemPosition() + 3, the middle of seven visible cells. If
     * the first visible is 10, item 13 gets black text, 12 and 14 the darkest gray, 11 and 15 the
     * 50 shade, and all others the 30 shade.
     */
    private void setScrollTextColors(View view, RecyclerView parent) {
        int itemPosition = parent.getChildAdapterPosition(view);

        LinearLayoutManager llm = (LinearLayoutManager) parent.getLayoutManager();
        if (itemPosition == (llm.findFirstVisibleItemPosition() + 3)) {
            ((HorizontalCalendarHolder) parent.getChildViewHolder(view)).tvDate.setTextColor(Color.BLACK);
        } else if ((itemPosition == (llm.findFirstVisibleItemPosition() + 2)) || (itemPosition == (llm.findFirstVisibleItemPosition() + 4))) {
            ((HorizontalCalendarHolder) parent.getChildViewHolder(view)).tvDate.setTextColor(view.getResources().getColor(R.color.gray_dark_text_calendar));
        } else if ((itemPosition == (llm.findFirstVisibleItemPosition() + 1)) || (itemPosition == (llm.findFirstVisibleItemPosition() + 5))) {
            ((HorizontalCalendarHolder) parent.getChildViewHolder(view)).tvDate.setTextColor(view.getResources().getColor(R.color.gray_dark_text_calendar_50));
        } else {
            ((HorizontalCalendarHolder) parent.getChildViewHolder(view)).tvDate.setTextColor(view.getResources().getColor(R.color.gray_dark_text_calendar_30));
        }

        // Runs after the fade colours so the selected cell's white text wins even when it sits in
        // the middle slot. Every other cell's background is reset to white because views are
        // recycled.
        if (itemPosition == clickPosition) {
            ((HorizontalCalendarHolder) parent.getChildViewHolder(view)).tvDate.setTextColor(Color.WHITE); // Setting selected cell text color to white itself
            view.setBackgroundColor(view.getResources().getColor(R.color.green_new_bg_time_picker));
        } else {
            view.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Fades by distance from clickPosition and sets the background on every branch so recycled
     * views lose an old highlight. With the default -1, no cell is selected, position 0 counts as
     * a neighbour at distance 1, and position 1 sits at distance 2.
     */
    private void setClickTextColor(View view, RecyclerView parent) {
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition == clickPosition) {
            ((HorizontalCalendarHolder) parent.getChildViewHolder(view)).tvDate.setTextColor(Color.WHITE);
            view.setBackgroundColor(view.getResources().getColor(R.color.green_new_bg_time_picker));
        } else if ((itemPosition == (clickPosition + 1)) || (itemPosition == (clickPosition - 1))) {
            ((HorizontalCalendarHolder) parent.getChildViewHolder(view)).tvDate.setTextColor(view.getResources().getColor(R.color.gray_dark_text_calendar));
            view.setBackgroundColor(Color.WHITE);
        } else if ((itemPosition == (clickPosition + 2)) || (itemPosition == (clickPosition - 2))) {
            ((HorizontalCalendarHolder) parent.getChildViewHolder(view)).tvDate.setTextColor(view.getResources().getColor(R.color.gray_dark_text_calendar_50));
            view.setBackgroundColor(Color.WHITE);
        } else {
            ((HorizontalCalendarHolder) parent.getChildViewHolder(view)).tvDate.setTextColor(view.getResources().getColor(R.color.gray_dark_text_calendar_30));
            view.setBackgroundColor(Color.WHITE);
        }
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    public void setCalendarType(CalendarType type) {
        this.type = type;
    }


}
