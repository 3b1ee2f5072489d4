/*
 * Single no-argument callback for a list reaching its top.
 */
package com.garrirex.messenger.Interface;

public interface OnTopReachedListener {
    void onTopReached();
}
