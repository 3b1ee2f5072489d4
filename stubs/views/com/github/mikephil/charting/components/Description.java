// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart, not served here).
// Own code, written from WatchStorageActivity: whether PieChart writes its data set's label in
// the bottom right corner.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
