/*
 * Shows a single shared failure alert built from the basic dialog layout, with one OK button that
 * closes it. getConnectFailDialog lazily creates the one instance; show builds a new AlertDialog
 * only when none is currently showing, so repeated failures stack no duplicates. show, the dismiss
 * listener and the instance getter are synchronized on the class or instance, keeping the shared
 * alertDialog reference consistent.
 */
package com.garrirex.messenger.DialogFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrirex.messenger.R;

public class ConnectFailDialog implements View.OnClickListener
{
    public static final String TAG = ConnectFailDialog.class.getSimpleName();

    /**
     * Current alert, or null once it has been dismissed; show uses it to skip a second alert.
     */
    private AlertDialog alertDialog;
    private static ConnectFailDialog connectFailDialog;

    public static synchronized ConnectFailDialog getConnectFailDialog()
    {
        if(connectFailDialog == null)
        {
            connectFailDialog = new ConnectFailDialog();
        }
        return connectFailDialog;
    }

    public synchronized void show(Context context)
    {
        if (alertDialog != null && alertDialog.isShowing())
        {
            return;
        }

        try
        {
            // Builder.show creates and displays the dialog; setContentView then replaces its
            // content, which must happen before initView looks up views in it.
            alertDialog = new AlertDialog.Builder(context).show();
            alertDialog.setContentView(R.layout.dialogfragment_basic);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    synchronized (ConnectFailDialog.this)
                    {
                        // Only forgets the dialog if it is still the current one, so dismissing an
                        // older alert cannot clear a newer one.
                        if (alertDialog == dialog)
                        {
                            alertDialog = null;
                        }
                    }
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }

        initView(context);
    }

    private void initView(Context context)
    {
        TextView tvTitle = alertDialog.findViewById(R.id.dialog_tv_title);
        tvTitle.setText(context.getResources().getString(R.string.dialog_oops));

        TextView tvMessage = alertDialog.findViewById(R.id.dialog_tv_message);
        tvMessage.setText(context.getResources().getString(R.string.dialog_api_fail_message));

        Button btnPositive = alertDialog.findViewById(R.id.dialog_btn_positive);
        btnPositive.setText(context.getResources().getString(R.string.dialog_ok));
        btnPositive.setOnClickListener(this);

        Button btnNegative = alertDialog.findViewById(R.id.dialog_btn_negative);
        // The negative button is hidden, leaving OK as the only way out in this layout.
        btnNegative.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view)
    {
        if(alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
        }
    }
}
