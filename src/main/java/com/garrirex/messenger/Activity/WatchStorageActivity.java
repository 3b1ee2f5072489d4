/*
 * Shows a watch's storage breakdown for one child as a pie chart plus a GB figure per category.
 * onCreate asks ApiChildCallback for the storage of the child in the Child extra and registers
 * watchSettingUpdateCallback on the parent's watchSettingComponent until onDestroy. The screen
 * changes only when that component calls getWatchStorage. That method passes the four amounts to
 * setPieChart, which draws each as a share of their sum, and to setPieChartInfo, which prints each
 * divided by 1000000.
 */
package com.garrirex.messenger.Activity;

import android.os.Bundle;
import android.widget.TextView;

import com.garrirex.messenger.Api.ApiChildCallback;
import com.garrirex.messenger.Interface.WatchSettingUpdateCallback;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WatchStorageActivity extends WatchSettingBasicActivity {
    public static final String TAG = WatchSettingBasicActivity.class.getSimpleName();

    //View
    private TextView tvTotal, tvSystem, tvMusic, tvPhotoVideo;
    private PieChart pieChart;

    //Obj
    private Child mChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_storage);
        initToolbar(getResources().getString(R.string.title_watch_storage));
        initView();

        // The storage request is sent only with a Child extra. A screen opened with a User extra
        // sends none, though the parent still starts its listener for that child.
        if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey(Child.TAG)){
            mChild = getIntent().getExtras().getParcelable(Child.TAG);
            // No ApiCallBacks is passed, so this activity handles no direct reply to the request.
            ApiChildCallback.getInstance().getWatchStorage(this, mChild.child._id);
        }

        watchSettingComponent.addWatchSettingUpdateCallback(watchSettingUpdateCallback);
    }

    @Override
    protected void onDestroy() {
        watchSettingComponent.removeWatchSettingUpdateCallback(watchSettingUpdateCallback);
        super.onDestroy();
    }

    private void initView() {
        pieChart = findViewById(R.id.pie_chart);
        tvTotal = findViewById(R.id.tv_total_storage);
        tvSystem = findViewById(R.id.tv_system_storage);
        tvMusic = findViewById(R.id.tv_music_storage);
        tvPhotoVideo = findViewById(R.id.tv_photo_storage);
    }

    /**
     * Only getWatchStorage acts; every other setting update is ignored on this screen.
     */
    private final WatchSettingUpdateCallback watchSettingUpdateCallback = new WatchSettingUpdateCallback() {
        @Override
        public void getWatchStorage(long other, long music, long pictureAndVideo, long sys) {
            // The arguments arrive as (other, music, pictureAndVideo, sys) and are reordered to
            // (sys, music, pictureAndVideo, other) for both helpers, with each long widened to
            // float.
            setPieChart(sys, music, pictureAndVideo, other);
            setPieChartInfo(sys, music, pictureAndVideo, other);
        }

        @Override
        public void getPowerSaveGame(long l) {

        }

        @Override
        public void getPowerSaveMain(long l) {

        }

        @Override
        public void getDisturb(boolean b) {

        }

        @Override
        public void getVideoCall(boolean b) {

        }

        @Override
        public void getSleepMode(boolean b) {

        }

        @Override
        public void getWatchDeviceProductNames(ArrayList<String> list) {

        }

        @Override
        public void getUpdateLocation(boolean b) {

        }

        @Override
        public void getAllowAddDeleteFriends(boolean b) {

        }

        @Override
        public void getAllowToModifyPhoneBook(boolean b) {

        }

        @Override
        public void getBanTime(ArrayList<BanTime> list) {

        }

        @Override
        public void getBanHolidayActive(boolean b) {

        }

        @Override
        public void getBanSchoolActive(boolean b) {

        }

        @Override
        public void getBanOtherActive(boolean b) {

        }

        @Override
        public void getIncomingCallRestriction(boolean b) {

        }

        @Override
        public void getOutgoingCallRestriction(boolean b) {

        }

        @Override
        public void getForwardAllSMS(boolean b) {

        }

        @Override
        public void getNewFriendApproval(boolean b) {

        }

        @Override
        public void getUse3G(boolean b) {

        }

        @Override
        public void getSchoolTurnOff3G(boolean b) {

        }

        @Override
        public void getOtherTurnOff3G(boolean b) {

        }

        @Override
        public void getWatchDeviceIds(ArrayList<String> list) {

        }

        @Override
        public void getLocation(double v, double v1) {

        }

        @Override
        public void getWatchPower(long l) {

        }

        @Override
        public void getSmsRestrictions(boolean b) {

        }

        @Override
        public void getDataRoaming(boolean b) {

        }

        @Override
        public void getVoiceRoaming(boolean b) {

        }
    };

    private void setPieChart(float sys, float music, float pictureAndVideo, float other) {
        // Each slice is its amount divided by this sum. For example, sys 2, music 1,
        // pictureAndVideo 1 and other 0 give 0.5, 0.25, 0.25 and 0. With all four at 0, every
        // share is 0f/0f, which is NaN.
        float total = sys + music + pictureAndVideo + other;

        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        // Entries are added as sys, pictureAndVideo, music, other, which differs from the
        // parameter order, and the colors array below follows this entry order.
        pieEntries.add(new PieEntry(sys/total,""));
        pieEntries.add(new PieEntry(pictureAndVideo/total,""));
        pieEntries.add(new PieEntry(music/total,""));
        pieEntries.add(new PieEntry(other/total,""));

        PieDataSet pieDataSet = new PieDataSet(pieEntries,"");
        // These are color resource ids, and setColors(int[], Context) resolves them through this
        // activity. In entry order they are blue for system, yellow for pictures and video, red
        // for music and green for other.
        int[] colors = {R.color.blue_new_pie_chart, R.color.yellow_background,
                R.color.red_background, R.color.green_new_pie_chart};
        pieDataSet.setColors(colors,this);

        PieData pieData = new PieData();
        pieData.setDataSet(pieDataSet);
        // Slice values are not drawn, so the shares show only as slice sizes, and the amounts
        // appear in the text views.
        pieData.setDrawValues(false);
        pieChart.setData(pieData);

        // Disable pieChart not move
        pieChart.setRotationEnabled(false); // no rotate
        pieChart.setTouchEnabled(false);

        // Disable mid circle
        pieChart.setDrawCenterText(false); // no draw center text
        pieChart.setHoleRadius(0); // no cover mid circle
        pieChart.setTransparentCircleRadius(0); // no cover mid ring

        pieChart.getLegend().setEnabled(false); // no legend
        pieChart.getDescription().setEnabled(false); // no description

        pieChart.invalidate();
    }

    private void setPieChartInfo(float sys, float music, float pictureAndVideo, float other) {
        // The pattern prints at most two decimals followed by the literal suffix GB and drops
        // trailing zeros: 2500000 becomes 2.5 GB, and 1234567 becomes 1.23 GB.
        DecimalFormat df = new DecimalFormat("#.## GB");
        // The total is summed in float before dividing, so it matches the sum of the four printed
        // parts only up to float and display rounding.
        tvTotal.setText(df.format((sys+music+pictureAndVideo+other)/1000000));
        tvSystem.setText(df.format(sys / 1000000));
        tvMusic.setText(df.format(music / 1000000));
        tvPhotoVideo.setText(df.format(pictureAndVideo / 1000000));
    }
}
