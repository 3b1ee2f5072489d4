/*
 * Single callback saying a list's bottom was reached, with a position.
 */
package com.garrirex.messenger.Interface;

public interface OnBottomReachedListener {
    void onBottomReached(int position);
}
