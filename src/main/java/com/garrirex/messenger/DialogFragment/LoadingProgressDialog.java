package com.garrirex.messenger.DialogFragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.garrirex.messenger.R;

/**
 * App-wide modal "loading" spinner shown around API calls. show() needs an Activity context and
 * does nothing for any other context or a finishing activity; a second show() for the same
 * activity keeps the open spinner, one for another activity moves it there. hide() may come
 * without a show() or after the activity is gone.
 */
public class LoadingProgressDialog {
    public static final String TAG = LoadingProgressDialog.class.getSimpleName();

    private static LoadingProgressDialog instance;

    private ProgressDialog progressDialog;
    private Activity owner;

    public static synchronized LoadingProgressDialog getInstance() {
        if (instance == null)
            instance = new LoadingProgressDialog();
        return instance;
    }

    public void show(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
            return;
        if (progressDialog != null && progressDialog.isShowing() && owner == context)
            return;
        hide();
        owner = (Activity) context;
        progressDialog = new ProgressDialog(owner);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(owner.getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hide() {
        if (progressDialog != null && progressDialog.isShowing() && !owner.isDestroyed())
            progressDialog.dismiss();
        progressDialog = null;
        owner = null;
    }
}
