/*
 * Draws the theme's list-divider drawable between the cells of a RecyclerView grid. The
 * constructor reads the drawable from android.R.attr.listDivider. getItemOffsets reserves room for
 * it to the right of and below each cell, leaving out the right side for the last column and the
 * bottom for the last row. onDraw paints a horizontal strip under and a vertical strip to the
 * right of every attached child. The layout manager must be a GridLayoutManager, since the span
 * count is read through a cast.
 */
package com.garrirex.messenger.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {


    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public static final String TAG = DividerGridItemDecoration.class.getSimpleName();
    private Drawable mDivider;

    public DividerGridItemDecoration(Context context) {

        // The attribute is resolved against the context's theme, and the TypedArray is recycled as
        // soon as the drawable has been read.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);

    }

    /**
     * get colnum of  GridLayoutManager
     */
    private int getSpanCount(RecyclerView parent) {

        // Any other layout manager makes this cast throw ClassCastException.
        return ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();

    }

    /**
     * draw horizontal divider below each child
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // Widening the strip by the divider width also covers the gap where the vertical
            // divider sits, so the corner where four cells meet gets filled.
            final int right = child.getRight() + params.rightMargin + mDivider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();


            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);

        }
    }

    /**
     * draw vertical divider
     */
    public void drawVertical(Canvas c, RecyclerView parent) {

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // The vertical strip starts at the outer edge of the child's right margin and spans
            // the child's full height, including its top and bottom margins.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            //set divider position
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);

        }

    }


    /**
     * is last column
     */
    private boolean isLastColumn(int pos, int spanCount) {

        // Positions are zero-based adapter positions; with 3 spans, positions 2, 5 and 8 end their
        // rows.
        if ((pos + 1) % spanCount == 0) {

            return true;

        } else {

            return false;

        }

    }

    /**
     * is last Raw
     */
    private boolean isLastRaw(int pos, int spanCount, int childCount) {

        // Rounds the count up to a whole number of rows: 7 items in 3 spans becomes 9, so the last
        // row is row 2 and positions 6, 7 and 8 pass.
        childCount = childCount + (spanCount - childCount % spanCount) % spanCount;
        if (pos / spanCount == (childCount / spanCount) - 1) {

            return true;

        } else {

            return false;

        }

    }

    /**
     * set item of position
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int spanCount = getSpanCount(parent);

        // The adapter's item count is used, not the attached child count, so the last row is
        // judged over the whole data set rather than the visible part.
        int childCount = parent.getAdapter().getItemCount();

        // There are four cases: a cell in both the last row and last column gets no space,
        // last-row cells get right space only, last-column cells get bottom space only, and all
        // others get both.
        if (isLastRaw(parent.getChildAdapterPosition(view), spanCount, childCount) && isLastColumn(parent.getChildAdapterPosition(view), spanCount)) {

            outRect.set(0, 0, 0, 0);

        } else if (isLastRaw(parent.getChildAdapterPosition(view), spanCount, childCount)) {

            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);

        } else if (isLastColumn(parent.getChildAdapterPosition(view), spanCount)) {

            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());

        } else {

            outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
        }

    }
}
