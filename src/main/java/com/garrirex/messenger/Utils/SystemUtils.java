package com.garrirex.messenger.Utils;

import android.content.Context;

import com.garrirex.messenger.BuildConfig;

public class SystemUtils {

    /**
     * The app's version name, as built.
     */
    public static String FennecMessengerVersion(Context context) {
        return BuildConfig.VERSION_NAME;
    }
}
