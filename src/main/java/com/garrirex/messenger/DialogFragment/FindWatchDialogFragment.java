/*
 * Shows a non-cancelable notice with a colored title that can carry an icon, positive and negative
 * buttons, and a "don't show" switch. showDialog stores the title color and drawable in fields and
 * then shows the fragment, and onCreateView reads them while it builds the view, so they must be
 * set before the view is created. The positive button notifies the listener and saves the switch
 * state through SharedPreferenceUtils. The negative button notifies the listener and dismisses.
 * Tapping the label next to the switch flips the switch.
 */
package com.garrirex.messenger.DialogFragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

public class FindWatchDialogFragment extends DialogFragment {
    public static final String TAG = FindWatchDialogFragment.class.getSimpleName();

    private String tag;

    private TextView tvTitle;

    private TextView tvContent;
    private TextView tvContent2;

    private Button btnPositive;
    private Button btnNegative;

    private SwitchCompat cbDontShow;
    private TextView tvCheck;

    private CustomDialogFragmentListener customDialogFragmentListener;

    private int titleColor = 3;

    private Drawable titleDrawable;

    public FindWatchDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // Back press and outside touches do not close the dialog, and within this class only the
        // negative branch calls dismiss.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialogfragment_findwatch, container, false);

        tvTitle = v.findViewById(R.id.dialog_tv_title);

        btnPositive = v.findViewById(R.id.dialog_btn_positive);
        btnPositive.setOnClickListener(onClickListener);

        btnNegative = v.findViewById(R.id.dialog_btn_negative);
        btnNegative.setOnClickListener(onClickListener);

        cbDontShow = v.findViewById(R.id.cbDontShow);
        tvCheck = v.findViewById(R.id.tvCheck);
        // The label is clickable, so a tap on the text also toggles the switch.
        tvCheck.setOnClickListener(onClickListener);

        // 0 gives red, 1 blue, 2 orange and 5 the photo red. Any other value, including the
        // default 3 or 4, falls to green.
        switch (titleColor) {
            case 0:
                tvTitle.setTextColor(getResources().getColor(R.color.red_new_bold));
                break;
            case 1:
                tvTitle.setTextColor(getResources().getColor(R.color.blue_new_bold));
                break;
            case 2:
                tvTitle.setTextColor(getResources().getColor(R.color.orange_new_bold));
                break;
            case 5:
                tvTitle.setTextColor(getResources().getColor(R.color.red_new_photo));
                break;
            default:
                tvTitle.setTextColor(getResources().getColor(R.color.green_new_bold));
                break;
        }

        if (titleDrawable != null) {
            // Puts the drawable above the title text at its intrinsic size.
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, titleDrawable, null, null);
        }

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Wraps content both ways, so the transparent window takes the size of the inflated
        // layout.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    /**
     * The fields are set before show so they are in place when onCreateView runs. They live only
     * in fields and not in the arguments, so a fragment the system recreates falls back to color 3
     * and no icon.
     */
    public void showDialog(FragmentManager manager, String tag, int titleColor, Drawable titleDrawable) {
        this.tag = tag;
        this.titleColor = titleColor;
        this.titleDrawable = titleDrawable;
        super.show(manager, tag);
    }

    /**
     * Same as the four-argument form with color 3, which the switch in onCreateView renders green.
     */
    public void showDialog(FragmentManager manager, String tag, Drawable titleDrawable) {
        showDialog(manager, tag, 3, titleDrawable);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn_positive:
                    if (customDialogFragmentListener != null) {
                        customDialogFragmentListener.onDialogPositiveClick(FindWatchDialogFragment.this);
                    }

                    // Saves whether the switch is on at the moment of the tap; this branch does
                    // not dismiss the dialog.
                    SharedPreferenceUtils.setFindWatchDlgDontShow(getContext(), cbDontShow.isChecked());
                    break;
                case R.id.dialog_btn_negative:
                    if (customDialogFragmentListener != null) {
                        customDialogFragmentListener.onDialogNegativeClick(FindWatchDialogFragment.this);
                    }

                    dismiss();
                    break;
                case R.id.tvCheck:
                    cbDontShow.setChecked(!cbDontShow.isChecked());
                    break;
            }
        }
    };

    public void setCustomDialogFragmentListener(CustomDialogFragmentListener customDialogFragmentListener) {
        this.customDialogFragmentListener = customDialogFragmentListener;
    }
}
