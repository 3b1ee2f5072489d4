/*
 * Shows a no-title dialog with one button per string from the "list" argument and reports which
 * button was tapped. onCreate reads the list, onCreateView builds the buttons and tags each with
 * its position, and onClick passes that position to the listener set through setOnListDialogClick
 * and then closes the dialog. With no arguments or no "list" key, the list stays empty and the
 * dialog shows no buttons.
 */
package com.garrirex.messenger.DialogFragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.Utils;

import java.util.ArrayList;

public class CustomListDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = CustomListDialogFragment.class.getSimpleName();
    private OnListDialogClick onListDialogClick;

    public CustomListDialogFragment() {

    }

    /**
     * Works on any instance but returns a separate new fragment carrying args; the receiver itself
     * is left unchanged.
     */
    public CustomListDialogFragment newInstance(Bundle args) {
        CustomListDialogFragment fragment = new CustomListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ArrayList<String> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("list")) {
                // Replaces the empty default only when the key is present.
                list = (ArrayList<String>) arguments.getSerializable("list");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialogfragment_custom_list, container, false);
        LinearLayout ll_list = v.findViewById(R.id.ll_list);

        // Clears whatever the layout declares inside the container, so only the generated buttons
        // remain.
        ll_list.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One params object is shared by all buttons and gives each an 8 dp top gap, so three
        // items stack as gap, button, gap, button, gap, button.
        params.setMargins(0, (int)Utils.convertDpToPixel(8, getContext()), 0, 0);
        ContextThemeWrapper contextbuttons = new ContextThemeWrapper(getContext(), R.style.NormalShadowButton);
        for(int i = 0; i < list.size(); i++){
            Button btn = new Button(contextbuttons);
            // onClick reads this tag back, so the first item reports 0 and the third reports 2.
            btn.setTag(i);
            btn.setText(list.get(i));
            btn.setBackgroundResource(R.drawable.new_btn_green);
            btn.setLayoutParams(params);
            btn.setOnClickListener(this);

            ll_list.addView(btn);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        int tag = (int) v.getTag();
        if (onListDialogClick != null)
            onListDialogClick.onListDialogClick(tag);

        // Dismisses after notifying, even when no listener is set, so any tap closes the dialog.
        dismiss();
    }

    public interface OnListDialogClick {
        void onListDialogClick(int position);
    }

    public void setOnListDialogClick(OnListDialogClick onListDialogClick) {
        this.onListDialogClick = onListDialogClick;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }
}
