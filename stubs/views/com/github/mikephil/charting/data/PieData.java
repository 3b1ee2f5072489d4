// Stand-in for com.github.mikephil.charting.data.PieData (MPAndroidChart, not served here).
// Own code, written from WatchStorageActivity: the data set a PieChart draws, and whether each
// slice shows its share as a percentage.
package com.github.mikephil.charting.data;

public class PieData {
    private PieDataSet dataSet;
    private boolean drawValues = true;

    public void setDataSet(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
