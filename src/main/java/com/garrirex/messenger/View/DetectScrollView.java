package com.garrirex.messenger.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.garrirex.messenger.Interface.OnScrollViewBottomListener;

/**
 * A ScrollView that tells its listener whether the end of its content is in view. It reports after
 * each layout and each scroll, and only when the state changes.
 */
public class DetectScrollView extends ScrollView {
    public static final String TAG = DetectScrollView.class.getSimpleName();

    private OnScrollViewBottomListener onScrollViewBottomListener;
    private Boolean isBottom = null;

    public DetectScrollView(Context context) {
        super(context);
    }

    public DetectScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewBottomListener(OnScrollViewBottomListener listener) {
        onScrollViewBottomListener = listener;
        isBottom = null;
        checkBottom();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        checkBottom();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkBottom();
    }

    // Content shorter than the view counts as read to the bottom.
    private void checkBottom() {
        if (onScrollViewBottomListener == null || getChildCount() == 0 || getHeight() == 0)
            return;
        boolean bottom = getScrollY() + getHeight() - getPaddingBottom() >= getChildAt(0).getBottom();
        if (isBottom == null || isBottom != bottom) {
            isBottom = bottom;
            onScrollViewBottomListener.onBottomListener(bottom);
        }
    }
}
