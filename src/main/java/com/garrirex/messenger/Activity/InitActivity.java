/*
 * Splash screen that routes to the home screen or to sign-in. A launch carrying an "action" extra
 * while a user id is stored goes straight to FennecHomeActivity and hands the intent to
 * NotificationIntentHelper. Every other launch waits two seconds on countDownTimer, whose onFinish
 * opens home when a user id is stored and sign-in otherwise.
 */
package com.garrirex.messenger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.NotificationIntentHelper;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import org.jdeferred2.DeferredManager;
import org.jdeferred2.impl.DefaultDeferredManager;

public class InitActivity extends FennecBasicActivity {

    public static final String TAG = InitActivity.class.getSimpleName();
    private DeferredManager dm = new DefaultDeferredManager();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        //handle intent
        Bundle bd1 = getIntent().getExtras();
        if (bd1 != null) {
            //從remote notifcation listener進來
            if (getIntent().hasExtra("action")) {
                String userid = SharedPreferenceUtils.getUserID(InitActivity.this);
                if (!TextUtils.isEmpty(userid)) {
                    intentToFennecHomeActivity();

                    NotificationIntentHelper.handleIntentFromNotification(this, dm, getIntent());
                    finish();
                } else {
                    countDownTimer.start();
                }
            }
            else {
                countDownTimer.start();
            }

        } else {
            countDownTimer.start();
        }
    }

    /**
     * It is declared below onCreate, but as a field initializer it already exists when onCreate
     * starts it. The empty onTick leaves all work to onFinish after 2000 ms.
     */
    CountDownTimer countDownTimer = new CountDownTimer(2000, 2000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            String userid = SharedPreferenceUtils.getUserID(InitActivity.this);
            if (!TextUtils.isEmpty(userid)) {
                intentToFennecHomeActivity();
            } else {
                startActivity(new Intent().setClass(InitActivity.this, SignInActivity.class));
            }
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from starting another activity after this one has been
        // destroyed, for example when the user leaves during the two seconds.
        countDownTimer.cancel();
        super.onDestroy();
    }


    private void intentToFennecHomeActivity() {
        // Forwards the launch extras, such as the notification "action", to the home screen when
        // there are any.
        Bundle bd1 = getIntent().getExtras();
        if (bd1 != null) {

            startActivity(new Intent().setClass(this, FennecHomeActivity.class).putExtras(bd1));
        } else {
            startActivity(new Intent().setClass(this, FennecHomeActivity.class));
        }
    }
}
