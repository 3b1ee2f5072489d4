/*
 * Hosts the settings home for one child: it reads the Child from the launching intent into a
 * public field and places a SettingHomeFragment in rl_content. It also offers openDialog overloads
 * that show either a CustomBasicDialogFragment built from BasicDialogData or a
 * FindWatchDialogFragment, each wired to a given listener. The static open method is the launcher
 * that packs the Child under Child.TAG.
 */
package com.garrirex.messenger.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.garrirex.messenger.DialogFragment.CustomBasicDialogFragment;
import com.garrirex.messenger.DialogFragment.FindWatchDialogFragment;
import com.garrirex.messenger.Fragment.SettingHomeFragment;
import com.garrirex.messenger.Interface.CustomDialogFragmentListener;
import com.garrirex.messenger.Module.BasicDialogData;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.IntentHelper;

public class SettingHomeActivity extends FennecBasicActivity {
    public static final String TAG = SettingHomeActivity.class.getSimpleName();

    /**
     * Public so that code outside the activity can read the current child. It is null until
     * onCreate runs.
     */
    public Child mChild = null;

    public static void open(Context context, Child mChild){
        Bundle bundle = new Bundle();
        bundle.putParcelable(Child.TAG, mChild);
        context.startActivity(new Intent().setClass(context, SettingHomeActivity.class).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_home);

        // mChild is assigned before the fragment transaction, so it is already set when the
        // fragment attaches.
        mChild = IntentHelper.intentGetChild(this, getIntent());

        SettingHomeFragment settingHomeFragment = new SettingHomeFragment();
        // replace, rather than add, leaves only this fragment in rl_content.
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_content, settingHomeFragment).commit();
    }

    public void openDialog(BasicDialogData dialogData, String name, Drawable background, CustomDialogFragmentListener listener){
        // Delegates with a fixed style value of 3.
        openDialog(dialogData, name, 3, background, listener);
    }

    public void openDialog(BasicDialogData dialogData, String name, int style, Drawable background, CustomDialogFragmentListener listener){
        Bundle bundle = new Bundle();
        // The dialog data is passed as a fragment argument, keyed by BasicDialogData's simple
        // class name.
        bundle.putParcelable(BasicDialogData.class.getSimpleName(), dialogData);

        CustomBasicDialogFragment dialogFragment = new CustomBasicDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setCustomDialogFragmentListener(listener);
        dialogFragment.showDialog(getSupportFragmentManager(), name, style, background);
    }

    /**
     * This overload takes no dialog data and shows a FindWatchDialogFragment with only the
     * listener, style and background.
     */
    public void openDialog(String name, int style, Drawable background, CustomDialogFragmentListener listener){
        FindWatchDialogFragment fragment = new FindWatchDialogFragment();
        fragment.setCustomDialogFragmentListener(listener);
        fragment.showDialog(getSupportFragmentManager(), name, style, background);
    }
}
