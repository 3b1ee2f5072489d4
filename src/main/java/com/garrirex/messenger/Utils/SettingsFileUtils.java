/*
 * Stores settings as key=value lines in one file, fennec.pref, which is created in an app-private
 * directory when the class is first loaded. writeKey writes a single line, either appended or
 * replacing the whole file. readKey scans the lines and returns the first match, and resetSettings
 * empties the file.
 */
package com.garrirex.messenger.Utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.garrirex.messenger.FennecApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SettingsFileUtils {
    static final String TAG = SettingsFileUtils.class.getSimpleName();
    static final File mSettingsFile;
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_VALUE_FALSE = "false";


    public static final String KEY_ELIGIBLE_TO_SIGN_UP = "eligible_to_sign_up";
    private static final String NEW_LINE = System.getProperty("line.separator");

    static {
        FennecApplication app = (FennecApplication) FennecApplication.getInstance()
            .getApplicationContext();
        // getDir with MODE_PRIVATE gives a directory in the app's own storage whose name is taken
        // from the DIRECTORY_DOWNLOADS constant, creating it if needed.
        File root =
            app.getDir(Environment.DIRECTORY_DOWNLOADS, Context.MODE_PRIVATE);

        mSettingsFile = new File(root, "fennec.pref");
        if (!mSettingsFile.exists()) {
            try {
                mSettingsFile.createNewFile();
                Log.d("devlog", "created a file");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With append false the file then holds only this line, so every other key is lost. A value
     * containing "=" is written as is but read back only up to that character.
     */
    public static void writeKey(String key, String value, Boolean append) {
        try {
            FileWriter writer = new FileWriter(mSettingsFile, append);
            String s = key + "=" + value + NEW_LINE;
            writer.write(s);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readKey(String key) {

        Map<String, String> map = new HashMap<>();
        String line;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(mSettingsFile);
            BufferedReader bufferedReader = new BufferedReader(fileReader);

            while ((line = bufferedReader.readLine()) != null) {
                // The -1 limit keeps an empty value, so "a=" splits to ["a", ""] and reads as "".
                // A line "a=b=c" reads as "b", and lines without "=" are skipped.
                String[] arr = line.split("=", -1);
                if (arr.length < 2) {
                    continue;
                }
                map.put(arr[0], arr[1]);
                Log.d("devlog", arr[0] + "=" + arr[1]);
                // The first matching line wins. After a new line is appended for an existing key,
                // reads still return the older value.
                if (key.equals(arr[0])) {
                    return arr[1];
                }
            }
            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block also closes the reader when the loop returns early with a match.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // An absent key and a read error both give an empty string.
        return "";
    }

    public static void resetSettings() {
        try {
            FileWriter writer = new FileWriter(mSettingsFile, false);
            writer.write("");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
