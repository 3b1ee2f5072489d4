/*
 * Copies log lines into a private SharedPreferences file named "fennec_log" and, while
 * mLogcatAppender is true, into LogCat. Each level method prefixes the tag and passes the line to
 * appendLog. appendLog gets the application context from FennecApplication and stores the line
 * under a millisecond-timestamp key. getFennecLog reads every entry back in key order with a
 * formatted time. The static block logs device and Play Services details once, the first time the
 * class is used, so FennecApplication.getInstance() must already return an instance by then.
 */
package com.garrirex.messenger.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.garrirex.messenger.FennecApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class Log {

    private static final String NEW_LINE = System.getProperty("line.separator");

    /** true: also write to LogCat */
    public static boolean mLogcatAppender = true;

    static {
        android.util.Log.i("fennec.log", "initializing");
        logDeviceInfo();
    }

    public static void i(String tag, String msg) {
        appendLog(tag + " : " + msg);
        if (mLogcatAppender) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        appendLog(tag + " : " + msg);
        if (mLogcatAppender) {
            // Only the debug level adds the "fennec.log " prefix to its LogCat message.
            android.util.Log.d(tag, "fennec.log " + msg);
        }
    }

    public static void e(String tag, String msg) {
        appendLog(tag + " : " + msg);
        if (mLogcatAppender) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        appendLog(tag + " : " + msg);
        if (mLogcatAppender) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        appendLog(tag + " : " + msg);
        if (mLogcatAppender) {
            android.util.Log.w(tag, msg);
        }
    }

    /**
     * Synchronizing serializes the key lookup and the write in writeFennecLog, so two lines logged
     * in the same millisecond from different threads get different keys.
     */
    private synchronized static void appendLog(String text) {
        Context appContext = FennecApplication.getInstance().getApplicationContext();
        writeFennecLog(appContext, text);
    }

    private static void logDeviceInfo() {
        appendLog("Model : " + Build.MODEL);
        appendLog("Brand : " + Build.BRAND);
        appendLog("Product : " + Build.PRODUCT);
        appendLog("Device : " + Build.DEVICE);
        appendLog("Codename : " + Build.VERSION.CODENAME);
        appendLog("Release : " + Build.VERSION.RELEASE);

        Context appContext = FennecApplication.getInstance().getApplicationContext();

        try {
            int version =
                    appContext
                            .getPackageManager()
                            .getPackageInfo("com.google.android.gms", 0)
                            .versionCode;
            appendLog("Google Play Services:"+version);
        } catch (Exception e) {
            // This is the class's own e method, so a failed lookup is stored in the log as well as
            // sent to LogCat.
            Log.e("Fennec Log", e.getMessage());
        }
    }

    public static void writeFennecLog(Context context, String text) {
        SharedPreferences sp = context.getSharedPreferences("fennec_log", Context.MODE_PRIVATE);
        long currentSystemTime = System.currentTimeMillis();
        // Keys must be unique, so a taken millisecond is bumped by one until a free key is found;
        // two lines at 1000 are stored as 1000 and 1001. commit writes synchronously.
        while (sp.contains(Long.toString(currentSystemTime))) {
            currentSystemTime++;
        }
        sp.edit().putString(Long.toString(currentSystemTime), text).commit();
    }

    public static String getFennecLog(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fennec_log", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = sp.getAll();
        // The TreeMap sorts keys as strings, which matches time order only while all timestamps
        // have the same number of digits.
        Map<String, String> sortedMap = new TreeMap<String, String>();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            sortedMap.put(entry.getKey(), entry.getValue().toString());
        }
        String ret = "";
        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
            String line = readableTime(entry.getKey()) + " " + entry.getValue() + "\n";
            ret += line;
        }
        return ret;
    }

    private static String readableTime(String time) {
        Calendar toCal = Calendar.getInstance();
        // The key is parsed back to epoch milliseconds and formatted in the default time zone; the
        // year is dropped.
        toCal.setTimeInMillis(Long.valueOf(time));
        return new SimpleDateFormat("MM/dd HH:mm:ss:SSS").format(toCal.getTime());
    }
}
