// Stand-in for com.wx.wheelview.common.WheelData (wheel picker library "wheelview", not served here).
// Own code, written from the app's pickers: one wheel item, an id and the name shown.
package com.wx.wheelview.common;

public class WheelData {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
