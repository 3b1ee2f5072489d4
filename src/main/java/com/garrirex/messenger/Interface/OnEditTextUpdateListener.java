/*
 * Single no-argument callback fired when an item's edit text changes.
 */
package com.garrirex.messenger.Interface;

public interface OnEditTextUpdateListener {
    void OnItemEditTextUpdate();
}
