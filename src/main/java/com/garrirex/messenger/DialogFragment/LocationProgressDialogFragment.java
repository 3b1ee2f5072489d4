/*
 * Shows a fixed-size, non-cancelable progress dialog that animates five images and counts elapsed
 * seconds until the user cancels or sixty seconds pass. A Runnable posted on a Handler every 500
 * ms steps through a six-state cycle showing 0 to 5 images, updates the seconds label and adds 500
 * ms to the elapsed time. Cancel triggers OnLocationCancel and the time limit triggers
 * OnLocationTimeOut. Both then go through dismiss, which stops the Runnable and resets the
 * counters. It extends the platform android.app.DialogFragment, so callers pass an
 * android.app.FragmentManager.
 */
package com.garrirex.messenger.DialogFragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrirex.messenger.R;

public class LocationProgressDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = LocationProgressDialogFragment.class.getSimpleName();

    /**
     * Time limit in milliseconds, 60 000, which is reached after 120 ticks of ANIM_DURATION.
     */
    private final int NO_SIGNAL_TIME = 60 * 1000;
    private final int ANIM_DURATION = 500;

    private TextView tvLocatingStatus;
    private TextView tvLocatingTime;
    private TextView tvCancel;

    private ImageView imgAnim01;
    private ImageView imgAnim02;
    private ImageView imgAnim03;
    private ImageView imgAnim04;
    private ImageView imgAnim05;

    private Handler mHandler;

    /**
     * status picks how many images the next tick shows (0 to 5), and continueTime holds elapsed
     * milliseconds. Both are reset only in stopAnimation.
     */
    private int status = 0;
    private int continueTime = 0;

    private OnLocationCancelCallback onLocationCancelCallback;

    /**
     * newInstance creates this object on the first call and returns the same object after that.
     */
    private static LocationProgressDialogFragment dialogFragment = null;

    public static LocationProgressDialogFragment newInstance() {
        if (dialogFragment == null)
            dialogFragment = new LocationProgressDialogFragment();

        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.progressdialog_location, container, false);

        tvLocatingStatus = v.findViewById(R.id.tv_locatingStatus);
        tvLocatingTime = v.findViewById(R.id.tv_locatingTime);
        // Stops back press and outside touches from closing the dialog, leaving the cancel label
        // and the time limit as the ways to end it.
        setCancelable(false);

        tvCancel = v.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);

        imgAnim01 = v.findViewById(R.id.img_anim_01);
        imgAnim02 = v.findViewById(R.id.img_anim_02);
        imgAnim03 = v.findViewById(R.id.img_anim_03);
        imgAnim04 = v.findViewById(R.id.img_anim_04);
        imgAnim05 = v.findViewById(R.id.img_anim_05);

        // Created here so that the Runnable started in onResume has a Handler on the thread that
        // built the view.
        mHandler = new Handler();

        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.tv_cancel:
                if (onLocationCancelCallback != null)
                    onLocationCancelCallback.OnLocationCancel();
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Removing the Runnable first keeps a single tick chain when onResume runs again;
        // otherwise each resume would add a chain and speed up the count. Elapsed time is not
        // reset here, so the count goes on from where it stopped.
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        // onStart runs after onCreateDialog, so these sizes replace the WRAP_CONTENT set there.
        int dialogWidth = getResources().getDimensionPixelSize(R.dimen.location_dialog_width);
        int dialogHeight = getResources().getDimensionPixelSize(R.dimen.location_dialog_height);

        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    public void showDialog(FragmentManager manager, OnLocationCancelCallback onLocationCancelCallback) {
        this.show(manager, null);
        // The callback is read only by clicks and by the Runnable, and both happen after the
        // dialog is resumed.
        this.onLocationCancelCallback = onLocationCancelCallback;
    }

    @Override
    public void dismiss() {
        stopAnimation();
        // Allowing state loss lets the time-out path close the dialog even after the host has
        // saved its state.
        super.dismissAllowingStateLoss();
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation(status);

            // Cycles 0, 1, 2, 3, 4, 5, 0: six ticks, or 3 seconds per round.
            if (status == 5) {
                status = 0;
            } else {
                status++;
            }

            // Shows whole seconds before this tick's 500 ms is added. The first tick shows 0,
            // continueTime 1500 shows 1, and the 120th tick shows 59 and then reaches the limit.
            int continueTimeSec = (int)Math.floor(continueTime / 1000);
            tvLocatingTime.setText(Integer.toString(continueTimeSec));

            continueTime += ANIM_DURATION;
            // The comparison includes equality, so exactly 60 000 ms triggers the time-out; below
            // that the next tick is scheduled.
            if (continueTime >= NO_SIGNAL_TIME) {
                if (onLocationCancelCallback != null)
                    onLocationCancelCallback.OnLocationTimeOut();
                dismiss();
            } else {
                mHandler.postDelayed(mRunnable, ANIM_DURATION);
            }
        }
    };

    /**
     * Shows the first status images in order and hides the rest. Values outside 0 to 5 leave
     * visibility unchanged.
     */
    private void startAnimation(int status) {
        switch (status) {
            case 0:
                imgAnim01.setVisibility(View.INVISIBLE);
                imgAnim02.setVisibility(View.INVISIBLE);
                imgAnim03.setVisibility(View.INVISIBLE);
                imgAnim04.setVisibility(View.INVISIBLE);
                imgAnim05.setVisibility(View.INVISIBLE);
                break;
            case 1:
                imgAnim01.setVisibility(View.VISIBLE);
                imgAnim02.setVisibility(View.INVISIBLE);
                imgAnim03.setVisibility(View.INVISIBLE);
                imgAnim04.setVisibility(View.INVISIBLE);
                imgAnim05.setVisibility(View.INVISIBLE);
                break;
            case 2:
                imgAnim01.setVisibility(View.VISIBLE);
                imgAnim02.setVisibility(View.VISIBLE);
                imgAnim03.setVisibility(View.INVISIBLE);
                imgAnim04.setVisibility(View.INVISIBLE);
                imgAnim05.setVisibility(View.INVISIBLE);
                break;
            case 3:
                imgAnim01.setVisibility(View.VISIBLE);
                imgAnim02.setVisibility(View.VISIBLE);
                imgAnim03.setVisibility(View.VISIBLE);
                imgAnim04.setVisibility(View.INVISIBLE);
                imgAnim05.setVisibility(View.INVISIBLE);
                break;
            case 4:
                imgAnim01.setVisibility(View.VISIBLE);
                imgAnim02.setVisibility(View.VISIBLE);
                imgAnim03.setVisibility(View.VISIBLE);
                imgAnim04.setVisibility(View.VISIBLE);
                imgAnim05.setVisibility(View.INVISIBLE);
                break;
            case 5:
                imgAnim01.setVisibility(View.VISIBLE);
                imgAnim02.setVisibility(View.VISIBLE);
                imgAnim03.setVisibility(View.VISIBLE);
                imgAnim04.setVisibility(View.VISIBLE);
                imgAnim05.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void stopAnimation() {
        status = 0;
        continueTime = 0;

        // Removing the callback ends the tick chain, so no time-out fires after a manual cancel.
        mHandler.removeCallbacks(mRunnable);

        imgAnim01.setVisibility(View.INVISIBLE);
        imgAnim02.setVisibility(View.INVISIBLE);
        imgAnim03.setVisibility(View.INVISIBLE);
        imgAnim04.setVisibility(View.INVISIBLE);
        imgAnim05.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs the view to exist, because the label is found in onCreateView.
     */
    public void setLocatingStatusText(String text) {
        tvLocatingStatus.setText(text);
    }

    public interface OnLocationCancelCallback {
        void OnLocationCancel();
        void OnLocationTimeOut();
    }
}
