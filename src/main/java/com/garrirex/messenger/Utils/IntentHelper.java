/*
 * Returns the Child stored in the intent's extras under Child.TAG; when the extras or that key are
 * missing, it returns a new Child whose child field holds the current user from
 * SharedPreferenceUtils.
 */
package com.garrirex.messenger.Utils;

import android.content.Context;
import android.content.Intent;

import com.garrirex.messenger.Module.Child;

public class IntentHelper {

    public static Child intentGetChild(Context context, Intent intent) {

        Child child;

        if (null != intent.getExtras() && intent.getExtras().containsKey(Child.TAG)) {

            child = (Child) intent.getExtras().getParcelable(Child.TAG);

        } else {

            child = new Child();
            child.child = SharedPreferenceUtils.getMyselfUser(context);
        }

        return child;

    }





}
