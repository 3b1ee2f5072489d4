/*
 * Reports an ItemTimeRestriction view together with its switch's new checked state.
 */
package com.garrirex.messenger.Interface;

import com.garrirex.messenger.View.ItemTimeRestriction;

public interface OnSwitchCheckChangeListener {
    void OnSwitchCheckChange(ItemTimeRestriction view, boolean isChecked);
}
