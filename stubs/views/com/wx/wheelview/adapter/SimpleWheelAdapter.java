// Stand-in for com.wx.wheelview.adapter.SimpleWheelAdapter (wheel picker library "wheelview", not served here).
// Own code, written from the app's pickers: gives the text a WheelView shows for a WheelData item.
package com.wx.wheelview.adapter;

import android.content.Context;

import com.wx.wheelview.common.WheelData;

public class SimpleWheelAdapter {
    public SimpleWheelAdapter(Context context) {
    }

    public String getItemText(WheelData data) {
        return data == null || data.getName() == null ? "" : data.getName();
    }
}
