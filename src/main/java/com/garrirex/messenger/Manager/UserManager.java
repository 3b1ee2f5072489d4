package com.garrirex.messenger.Manager;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.garrirex.messenger.Service.FennecService;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The local side of logging out; the caller sends the server logout first.
 */
public class UserManager {

    public static final String TAG = UserManager.class.getSimpleName();

    /**
     * Forgets the stored user, its account token and notification hash, stops following the chat
     * rooms, signs out of Firebase and Facebook and stops FennecService.
     */
    public static void Logout(Activity activity) {
        SharedPreferenceUtils.deleteUserToPreferences(activity);
        SharedPreferenceUtils.deleteAccountTokenFromPreferences(activity);
        SharedPreferenceUtils.clearNotificationHash(activity);
        MessageManager.getInstance().detachChatListData();
        MessageManager.getInstance().removeNewMessageValueListener();
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        activity.stopService(new Intent(activity, FennecService.class));
    }
}
