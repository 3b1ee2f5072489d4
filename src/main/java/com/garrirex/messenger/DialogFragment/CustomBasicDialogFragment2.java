/*
 * Displays a non-cancelable dialog with an optional coloured title, a main message, a second
 * plain-text message and up to two buttons, all texts taken from a BasicDialogData argument.
 * onCreate copies the texts out, showDialog records the tag, colour and drawable before showing,
 * and onCreateView applies them and fills the views through initDialog. The tag also decides how
 * the main message is rendered. The window wraps its content and is shifted vertically from its
 * default position. Button taps are reported to the CustomDialogFragmentListener when one is set.
 */
package com.garrirex.messenger.DialogFragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.R;

public class CustomBasicDialogFragment2 extends DialogFragment
{
    public static final String TAG = CustomBasicDialogFragment2.class.getSimpleName();

    /**
     * tag keeps the value passed to showDialog; initDialog compares it to pick plain or HTML
     * rendering.
     */
    private String sTitle, sMessage, sMessage2, sPositiveBtn, sNegativeBtn, tag;
    private TextView tvTitle, tvContent, tvContent2;
    private Button btnPositive, btnNegative;

    private Drawable titleDrawable;
    private int titleColor = 3;

    private CustomDialogFragmentListener customDialogFragmentListener;

    public CustomBasicDialogFragment2()
    {
        //Empty constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Requires arguments holding a BasicDialogData under its simple class name; otherwise this
        // line or the next throws.
        BasicDialogData basicDialogData = args.getParcelable(BasicDialogData.class.getSimpleName());

        sTitle = basicDialogData.getsTitle();
        sMessage = basicDialogData.getsMessage();
        sMessage2 = basicDialogData.getsMessage2();
        sPositiveBtn = basicDialogData.getsPositiveBtn();
        sNegativeBtn = basicDialogData.getsNegativeBtn();
        // Back press and outside touches cannot close the dialog.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialogfragment_basic2, container, false);
        tvTitle = view.findViewById(R.id.dialog_tv_title);
        tvContent = view.findViewById(R.id.dialog_tv_message);
        tvContent2 = view.findViewById(R.id.dialog_tv_message2);

        // Lets a long main message scroll inside its view.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        btnPositive = view.findViewById(R.id.dialog_btn_positive);
        btnPositive.setOnClickListener(onClickListener);

        btnNegative = view.findViewById(R.id.dialog_btn_negative);
        btnNegative.setOnClickListener(onClickListener);

        // Any value outside 0, 1, 2 and 5 uses the default branch, so 7 shows the green title like
        // 3.
        switch (titleColor)
        {
            case 0: //Red
                tvTitle.setTextColor(getResources().getColor(R.color.red_new_bold));
                break;
            case 1: //Blue
                tvTitle.setTextColor(getResources().getColor(R.color.blue_new_bold));
                break;
            case 2: //Orange
                tvTitle.setTextColor(getResources().getColor(R.color.orange_new_bold));
                break;
            case 5: //Red
                tvTitle.setTextColor(getResources().getColor(R.color.red_new_photo));
                break;

            default:
            case 3: //Green
                tvTitle.setTextColor(getResources().getColor(R.color.green_new_bold));
                break;
        }

        if(titleDrawable != null)
        {
            // The drawable is drawn above the title text at its intrinsic size.
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, titleDrawable, null, null);
        }
        initDialog();

        return view;
    }

    private void initDialog()
    {
        // A null or empty title removes the title view from the layout.
        if(!TextUtils.isEmpty(sTitle))
        {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(sTitle);
        }
        else
        {
            tvTitle.setVisibility(View.GONE);
        }
        // For the tag "turn_on_notification" the message is shown as literal text aligned left;
        // every other tag, including null, renders it as HTML.
        if(tag != null && tag.equals("turn_on_notification"))
        {
            tvContent.setText(sMessage);
            tvContent.setGravity(Gravity.LEFT);
        }
        else
        {
            tvContent.setText(Html.fromHtml(sMessage));
        }
        // The second message is always set as plain text, without HTML parsing.
        tvContent2.setText(sMessage2);
        // Each button appears only with non-empty text, so a dialog can have zero, one or two
        // buttons.
        if(!TextUtils.isEmpty(sPositiveBtn))
        {
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setText(sPositiveBtn);
        }
        else
        {
            btnPositive.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(sNegativeBtn))
        {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(sNegativeBtn);
        }
        else
        {
            btnNegative.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both dimensions wrap the content, so the width follows the layout instead of filling the
        // screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // Offsets the window vertically from where its gravity would otherwise place it.
        wmlp.y = -370;   //y position
        dialog.getWindow().setAttributes(wmlp);
        return dialog;
    }

    public void showDialog(FragmentManager fragmentManager, String tag, int titleColor, Drawable drawableTitle)
    {
        // Saved before show so initDialog, which runs later in onCreateView, can read it.
        this.tag = tag;
        this.titleColor = titleColor;
        this.titleDrawable = drawableTitle;
        super.show(fragmentManager, tag);
    }

    /**
     * Uses the default green title, colour 3.
     */
    public void showDialog(FragmentManager fragmentManager, String tag, Drawable drawableTitle)
    {
        showDialog(fragmentManager, tag, 3, drawableTitle);
    }

    public void setCustomDialogFragmentListener(CustomDialogFragmentListener customDialogFragmentListener)
    {
        this.customDialogFragmentListener = customDialogFragmentListener;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Dispatches on the clicked button's id; the listener receives this fragment so it can
            // tell which dialog fired.
            switch (view.getId())
            {
                case R.id.dialog_btn_positive:
                    if(customDialogFragmentListener != null)
                    {
                        customDialogFragmentListener.onDialogPositiveClick(CustomBasicDialogFragment2.this);
                    }
                    break;

                // The negative button notifies the listener and then closes the dialog.
                case R.id.dialog_btn_negative:
                    if(customDialogFragmentListener != null)
                    {
                        customDialogFragmentListener.onDialogNegativeClick(CustomBasicDialogFragment2.this);
                    }
                    dismiss();
                    break;
            }
        }
    };
}
