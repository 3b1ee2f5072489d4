package com.garrirex.messenger.Interface;

/** The picked date/time in milliseconds. */
public interface OnPickerSelectListener {
    void OnPickerSelect(Long time);
}
