// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart, not served here).
// Own code, written from WatchStorageActivity: whether PieChart draws a colour key of its slices.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
