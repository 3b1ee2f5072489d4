/*
 * Displays a non-cancelable dialog with an optional coloured title, an HTML message and up to two
 * buttons whose texts come from a BasicDialogData argument. onCreate copies the texts out of the
 * arguments, showDialog stores the title colour and drawable before showing, and onCreateView
 * applies both and then fills the views through initDialog. Button taps go to the
 * CustomDialogFragmentListener, if any, and then close the dialog. Callers must put the data into
 * the arguments before the fragment is created and call showDialog rather than show to pick a
 * title style.
 */
package com.garrirex.messenger.DialogFragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.R;

public class CustomBasicDialogFragment extends DialogFragment
{
    public static final String TAG = CustomBasicDialogFragment.class.getSimpleName();

    private String sTitle, sMessage, sPositiveBtn, sNegativeBtn;
    private TextView tvTitle, tvContent;
    private Button btnPositive, btnNegative;

    private Drawable titleDrawable;
    /**
     * Selects the title colour in onCreateView; 3 (green) applies when showDialog is never called
     * with a colour.
     */
    private int titleColor = 3;

    private CustomDialogFragmentListener customDialogFragmentListener;

    public CustomBasicDialogFragment()
    {
        //Empty constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The data is looked up under the key "BasicDialogData"; without arguments or without that
        // entry this line or the next throws.
        BasicDialogData basicDialogData = args.getParcelable(BasicDialogData.class.getSimpleName());

        sTitle = basicDialogData.getsTitle();
        sMessage = basicDialogData.getsMessage();
        sPositiveBtn = basicDialogData.getsPositiveBtn();
        sNegativeBtn = basicDialogData.getsNegativeBtn();
        // Back press and outside touches do not close the dialog, so only the buttons dismiss it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialogfragment_basic, container, false);
        tvTitle = view.findViewById(R.id.dialog_tv_title);
        tvContent = view.findViewById(R.id.dialog_tv_message);

        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        btnPositive = view.findViewById(R.id.dialog_btn_positive);
        btnPositive.setOnClickListener(onClickListener);

        btnNegative = view.findViewById(R.id.dialog_btn_negative);
        btnNegative.setOnClickListener(onClickListener);

        // Values other than 0, 1, 2 and 5 fall into the default branch, so for example 4 or -1
        // gives the green title.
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
            // Places the drawable above the title text at its intrinsic size.
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, titleDrawable, null, null);
        }
        initDialog();

        return view;
    }

    private void initDialog()
    {
        // A null or empty title hides the title view entirely instead of leaving a blank line.
        if(!TextUtils.isEmpty(sTitle))
        {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(sTitle);
        }
        else
        {
            tvTitle.setVisibility(View.GONE);
        }

        // The message is parsed as HTML, so tags in it render as formatting and links.
        tvContent.setText(Html.fromHtml(String.format(sMessage)));

        // An empty button text hides that button; passing only a positive text gives a
        // single-button dialog.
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
        // A transparent window background lets the layout's own background and shape show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * The colour and drawable are stored before show because onCreateView runs afterwards and
     * reads these fields.
     */
    public void showDialog(FragmentManager fragmentManager, String tag, int titleColor, Drawable drawableTitle)
    {
        this.titleColor = titleColor;
        this.titleDrawable = drawableTitle;
        super.show(fragmentManager, tag);
    }

    /**
     * Same as the four-argument form with the default green colour, 3.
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
            switch (view.getId())
            {
                // The listener is told first and the dialog then closes, so the callback still
                // sees a showing fragment.
                case R.id.dialog_btn_positive:
                    if(customDialogFragmentListener != null)
                    {
                        customDialogFragmentListener.onDialogPositiveClick(CustomBasicDialogFragment.this);
                    }
                    dismiss();
                    break;

                case R.id.dialog_btn_negative:
                    if(customDialogFragmentListener != null)
                    {
                        customDialogFragmentListener.onDialogNegativeClick(CustomBasicDialogFragment.this);
                    }
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    };
}
