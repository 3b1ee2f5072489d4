/*
 * Base for the parent-side watch setting screens. onCreate fixes which child the screen is for,
 * onResume starts watchSettingComponent's Firebase listener for that child, and onPause stops it,
 * so the screen listens only while it is in the foreground. Subclasses register their own update
 * callbacks on the shared watchSettingComponent.
 */
package com.garrirex.messenger.Activity;

import android.os.Bundle;
import android.util.Log;

import com.garrirex.messenger.Manager.WatchSettingComponent;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.Module.User;

/**
 * 沒在家長邊手錶視窗，都會改設定，統一在父類別啟動監聽器
 */
abstract class WatchSettingBasicActivity extends ToolbarActivity {
    public static final String TAG = WatchSettingBasicActivity.class.getSimpleName();
    protected Child child;
    protected WatchSettingComponent watchSettingComponent = new WatchSettingComponent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().getExtras()!=null){
            if(getIntent().getExtras().containsKey(Child.TAG))
                child = getIntent().getExtras().getParcelable(Child.TAG);
            else if(getIntent().getExtras().containsKey(User.TAG)){
                // A User extra is wrapped in a new Child whose child field holds it; a Child extra
                // wins when both are present.
                child = new Child();
                child.child = getIntent().getExtras().getParcelable(User.TAG);
            }
        }
        watchSettingComponent.intentGetData(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(child != null)
            watchSettingComponent.addFirebaseWatchSettingListener(child);
        else
            Log.e(TAG, "Failed to addFirebaseWatchSettingListener, child is null");
    }

    @Override
    protected void onPause() {
        watchSettingComponent.removeFirebaseWatchSettingListener();
        super.onPause();
    }
}
