/*
 * Single callback passing whether a scroll view is at its bottom.
 */
package com.garrirex.messenger.Interface;

public interface OnScrollViewBottomListener {
    void onBottomListener(boolean isBottom);
}
