/*
 * Static helpers with no shared state, grouped around UI and scheduling text. Several methods
 * decode an int bitmask into a boolean list: 7 bits for repeat days, 6 for friend status and 8 for
 * alerts, with index 0 holding the highest of those bits. getRepeatTime and getAlertTime turn
 * those lists into localized text from string resources. The getOffsetRepeatTime variants choose
 * between a one-off date, formatted in UTC, and that repeat text. The rest convert dp and px,
 * shift times by a zone offset, format dates, change letter case, detect Han characters and grey
 * out drawables.
 */
package com.garrirex.messenger.Utils;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.Module.BanTime;
import com.garrirex.messenger.Module.LocationPermission;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Utils {
    /**
     * Log tag used when grayscale conversion fails.
     */
    public static final String TAG = Utils.class.getSimpleName();

    public final static int COLOR_RED = 0;
    public final static int COLOR_BLUE = 1;
    public final static int COLOR_ORANGE = 2;
    public final static int COLOR_DEFAULT_GREEN = 3;
    public final static int COLOR_DARK_GREEN = 4;
    public final static int COLOR_RED2 = 5;

    /**
     * Multiplies by the display density, so 16 dp at density 2.0 gives 32 px; convertPixelToDp
     * divides by the same factor to reverse it.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * getDensity(context);
    }

    public static float convertPixelToDp(float px, Context context) {
        return px / getDensity(context);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * A null or empty sequence returns false before the pattern runs, and the whole sequence must
     * match, not just a part of it.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Index 0 is bit 6 and index 6 is bit 0, so n = 5 gives binary "101", padded to "0000101",
     * which yields false for indexes 0 to 3 and 5, and true for indexes 4 and 6.
     */
    public static ArrayList<Boolean> getRepeatList(int n) {
        ArrayList<Boolean> repeatList = new ArrayList<>();
        String binaryStr = Integer.toBinaryString(n);
        String repeatBin = "0000000" + binaryStr;
        // Cutting off binaryStr.length() characters leaves the last seven, so only the low seven
        // bits count; larger or negative values are not rejected, and their higher bits are simply
        // dropped.
        repeatBin = repeatBin.substring(binaryStr.length());

        for (int i = 0; i < 7; i ++) {
            repeatList.add("1".equals(repeatBin.substring(i, i+1)));
        }
        return repeatList;
    }

    /**
     * Same decoding as getRepeatList over the low six bits, where index 0 is bit 5 and index 5 is
     * bit 0.
     */
    public static ArrayList<Boolean> getFriendStatusList(int n) {
        ArrayList<Boolean> list = new ArrayList<>();
        String binaryStr = Integer.toBinaryString(n);
        String statusBin = "000000" + binaryStr;
        statusBin = statusBin.substring(binaryStr.length());

        for (int i = 0; i < 6; i ++) {
            list.add("1".equals(statusBin.substring(i, i+1)));
        }
        return list;
    }

    /**
     * Only the first character changes; an empty string comes back empty.
     */
    public static String capitalFirstLetter(String string) {
        StringBuilder stringBuilder = new StringBuilder(string);
        if(stringBuilder.length() > 0) {
            stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
        }
        return stringBuilder.toString();
    }

    public static String lowerFirstLetter(String string) {
        StringBuilder stringBuilder = new StringBuilder(string);
        if(stringBuilder.length() > 0) {
            stringBuilder.setCharAt(0, Character.toLowerCase(stringBuilder.charAt(0)));
        }
        return stringBuilder.toString();
    }

    /**
     * Bit 0 is Sunday, bit 1 Monday and so on up to bit 6 Saturday; days are appended Monday
     * through Sunday, so 2 gives the "every" text plus Monday, and 0 gives an empty string.
     */
    public static String getRepeatTime(Context context, int repeat) {
        StringBuilder stringBuilder = new StringBuilder();

        // All seven bits set, for example 127, uses the single every-day string instead of listing
        // days.
        if (getRepeatList(repeat).get(0) && getRepeatList(repeat).get(1) &&
                getRepeatList(repeat).get(2) && getRepeatList(repeat).get(3) &&
                getRepeatList(repeat).get(4) && getRepeatList(repeat).get(5) &&
                getRepeatList(repeat).get(6)) {
            stringBuilder.append(context.getResources().getString(R.string.repeat_every_day));
        } else if (getRepeatList(repeat).get(0) || getRepeatList(repeat).get(1) ||
                getRepeatList(repeat).get(2) || getRepeatList(repeat).get(3) ||
                getRepeatList(repeat).get(4) || getRepeatList(repeat).get(5) ||
                getRepeatList(repeat).get(6)) {

            stringBuilder.append(context.getResources().getString(R.string.repeat_every));

            if (getRepeatList(repeat).get(5)) {
                stringBuilder.append(" " + context.getResources().getString(R.string.repeat_monday));
            }
            if (getRepeatList(repeat).get(4)) {
                stringBuilder.append(" " + context.getResources().getString(R.string.repeat_tuesday));
            }
            if (getRepeatList(repeat).get(3)) {
                stringBuilder.append(" " + context.getResources().getString(R.string.repeat_wednesday));
            }
            if (getRepeatList(repeat).get(2)) {
                stringBuilder.append(" " + context.getResources().getString(R.string.repeat_thursday));
            }
            if (getRepeatList(repeat).get(1)) {
                stringBuilder.append(" " + context.getResources().getString(R.string.repeat_friday));
            }
            if (getRepeatList(repeat).get(0)) {
                stringBuilder.append(" " + context.getResources().getString(R.string.repeat_saturday));
            }
            if (getRepeatList(repeat).get(6)) {
                stringBuilder.append(" " + context.getResources().getString(R.string.repeat_sunday));
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        return stringBuilder.toString();
    }

    /**
     * A repeat of 0 means a one-off entry: offset 0 shows startTime as today, and any other offset
     * shows the next day. A nonzero repeat falls through to the capitalized day list.
     */
    public static String getOffsetRepeatTime(Context context, BanTime status) {
        if (status.repeat == 0) {
            if (status.offset == 0) {
                return String.format(context.getResources().getString(R.string.repeat_today_only2), getMonthDayTextUTC0(status.startTime));
            } else {
                // Adds 86,400,000 ms so the shown date is the day after startTime, formatted in
                // UTC like the today branch.
                return String.format(context.getResources().getString(R.string.repeat_tomorrow_only2), getMonthDayTextUTC0(status.startTime + TimeUnit.DAYS.toMillis(1)));
            }
        } else {
            return capitalFirstLetter(getRepeatTime(context, status.repeat));
        }
    }

    /**
     * Same rule as the BanTime version, reading the begin field of a LocationPermission.
     */
    public static String getOffsetRepeatTime2(Context context, LocationPermission status) {
        if (status.repeat == 0) {
            if (status.offset == 0) {
                return String.format(context.getResources().getString(R.string.repeat_today_only2), getMonthDayTextUTC0(status.begin));
            } else {
                return String.format(context.getResources().getString(R.string.repeat_tomorrow_only2), getMonthDayTextUTC0(status.begin + TimeUnit.DAYS.toMillis(1)));
            }
        } else {
            return capitalFirstLetter(getRepeatTime(context, status.repeat));
        }
    }

    /**
     * Both one-off branches use the same "only on" template and differ only in the date, which is
     * shifted by one day when offset is nonzero.
     */
    public static String getOffsetRepeatTime3(Context context, LocationPermission status) {
        if (status.repeat == 0) {
            if (status.offset == 0) {
                return String.format(context.getResources().getString(R.string.repeat_only_on1), getMonthDayTextUTC0(status.begin));
            } else {
                return String.format(context.getResources().getString(R.string.repeat_only_on1), getMonthDayTextUTC0(status.begin + TimeUnit.DAYS.toMillis(1)));
            }
        } else {
            return capitalFirstLetter(getRepeatTime(context, status.repeat));
        }
    }

    /**
     * Builds the one-off text by joining the "only on" string and the date with a space, not
     * through a format template.
     */
    public static String getOffsetRepeatTime2(Context context, BanTime status) {
        if (status.repeat == 0) {
            if (status.offset == 0) {
                return String.format("%s %s",
                        context.getResources().getString(R.string.repeat_only_on),
                        getMonthDayTextUTC0(status.startTime));
            } else {
                return String.format("%s %s",
                        context.getResources().getString(R.string.repeat_only_on),
                        getMonthDayTextUTC0(status.startTime + TimeUnit.DAYS.toMillis(1)));
            }
        } else {
            return capitalFirstLetter(getRepeatTime(context, status.repeat));
        }
    }

    /**
     * Index 7 is bit 0 and index 0 is bit 7, matching how getAlertTime reads bits 0 to 7 as 5 min,
     * 15 min, 30 min, 1 hr, 2 hr, 1 day, 2 days and 1 week.
     */
    public static ArrayList<Boolean> getAlertList(int n) {
        ArrayList<Boolean> repeatList = new ArrayList<>();
        String binaryStr = Integer.toBinaryString(n);
        String alertBin = "00000000" + binaryStr;
        alertBin = alertBin.substring(binaryStr.length());

        for (int i = 0; i < 8; i ++) {
            repeatList.add("1".equals(alertBin.substring(i, i+1)));
        }
        return repeatList;
    }

    /**
     * Clears the time fields in the device default time zone, so any instant during a local day
     * maps to that day's local midnight.
     */
    public static long getFirstDayTimeMillis(long day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * An alert of 0 picks one of two "at time" strings by isEventTime; otherwise each set bit
     * appends its label and a comma, so 9 (bits 0 and 3) yields the 5-minute and 1-hour labels,
     * then the event suffix.
     */
    public static String getAlertTime(Context context, int alert, boolean isEventTime) {
        String alertText = "";

        if (alert == 0) {
            alertText = context.getResources().getString(isEventTime ? R.string.alert_at_the_time : R.string.alert_at_time);
        } else {
            if (getAlertList(alert).get(7)) {
                alertText += context.getResources().getString(R.string.alert_5min) + ",";
            }

            if (getAlertList(alert).get(6)) {
                alertText += context.getResources().getString(R.string.alert_15min) + ",";
            }

            if (getAlertList(alert).get(5)) {
                alertText += context.getResources().getString(R.string.alert_30min) + ",";
            }

            if (getAlertList(alert).get(4)) {
                alertText += context.getResources().getString(R.string.alert_1hr) + ",";
            }

            if (getAlertList(alert).get(3)) {
                alertText += context.getResources().getString(R.string.alert_2hr) + ",";
            }

            if (getAlertList(alert).get(2)) {
                alertText += context.getResources().getString(R.string.alert_1day) + ",";
            }

            if (getAlertList(alert).get(1)) {
                alertText += context.getResources().getString(R.string.alert_2day) + ",";
            }

            if (getAlertList(alert).get(0)) {
                alertText += context.getResources().getString(R.string.alert_1week) + ",";
            }

            // Drops the comma added after the last label.
            alertText = alertText.substring(0, alertText.length() - 1);

            alertText = alertText + " " + context.getResources().getString(R.string.event_alert_suffix_the_event);
        }
        return alertText;
    }

    /**
     * Every name, including the last, is followed by ", "; an empty list gives an empty string.
     */
    public static String getReminderListName(ArrayList<User> users) {
        String receipts = "";
        for (User user : users) {
            receipts += user.getName() + ", ";
        }
        return receipts;
    }

    /**
     * Cycles red, yellow, green, blue by position; a negative pos gives a negative remainder that
     * matches no case, so it keeps FEN_RED.
     */
    public static Constant.FenColor getListColor(int pos) {
        Constant.FenColor color = Constant.FenColor.FEN_RED;

        switch (pos % 4) {
            case 0:
                color = Constant.FenColor.FEN_RED;
                break;
            case 1:
                color = Constant.FenColor.FEN_YELLOW;
                break;
            case 2:
                color = Constant.FenColor.FEN_GREEN;
                break;
            case 3:
                color = Constant.FenColor.FEN_BLUE;
                break;
        }
        return color;
    }

    /**
     * Builds a new list on each call with eight profile drawables in fixed order, so a position
     * always maps to the same animal.
     */
    public static ArrayList<Drawable> getFennecFamilyDrawableList(Context context) {
        ArrayList<Drawable> drawableList = new ArrayList<>();

        drawableList.add(context.getResources().getDrawable(R.drawable.profile_fox));
        drawableList.add(context.getResources().getDrawable(R.drawable.profile_panda));
        drawableList.add(context.getResources().getDrawable(R.drawable.profile_penguin));
        drawableList.add(context.getResources().getDrawable(R.drawable.profile_elephant));
        drawableList.add(context.getResources().getDrawable(R.drawable.profile_cat));
        drawableList.add(context.getResources().getDrawable(R.drawable.profile_dog));
        drawableList.add(context.getResources().getDrawable(R.drawable.profile_tiger));
        drawableList.add(context.getResources().getDrawable(R.drawable.profile_monkey));

        return drawableList;
    }

    /**
     * Formats in the device's default zone and locale; getMonthDayTextUTC0 pins the zone to UTC,
     * so the same instant prints the same date on every device.
     */
    public static String getMonthDayText(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d", Locale.getDefault());
        return sdf.format(new Date(time));
    }

    public static String getMonthDayTextUTC0(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(time));
    }

    /**
     * Each resource entry is read as "id,name", and entries that don't split into exactly two
     * parts are skipped.
     */
    public static String getTimeZoneDisplayName(Context context, String id) {
        String[] timeZones = context.getResources().getStringArray(R.array.time_zone);

        for (String zone : timeZones) {
            String[] array = zone.split(",");
            if (array.length == 2) {
                if (array[0].equals(id)) {
                    return array[1];
                }
            }
        }

        // No matching entry falls back to the platform display name; an unknown id resolves to GMT
        // there.
        return TimeZone.getTimeZone(id).getDisplayName();
    }

    /**
     * Subtracts the zone's offset at that instant, so for a zone at +02:00 it removes 7,200,000
     * ms; getLocalTime adds the same offset.
     */
    public static long getUTC0Time(long time, String id) {
        return time - TimeZone.getTimeZone(id).getOffset(time);
    }

    public static long getLocalTime(long time, String id) {
        return time + TimeZone.getTimeZone(id).getOffset(time);
    }

    /**
     * API 24 and later check the Unicode HAN script; older versions only test the CJK Unified
     * Ideographs block, so the two paths can disagree on characters outside that block.
     */
    public static boolean containsHanScript(String s) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return s.codePoints().anyMatch(
                    codepoint ->
                            Character.UnicodeScript.of(codepoint) == Character.UnicodeScript.HAN);
        } else {
            // Advances by charCount so a surrogate pair is read as one code point.
            int length = s.length();
            for (int offset = 0; offset < length; ) {
                final int codepoint = Character.codePointAt(s, offset);
                final Character.UnicodeBlock ub = Character.UnicodeBlock.of(codepoint);
                offset += Character.charCount(codepoint);
                if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(ub)) return true;
            }
            return false;
        }
    }

    /**
     * mutate() gives the copy its own state, so the color filter does not reach other drawables
     * sharing the same constant state; saturation 0 removes all color.
     */
    public static Drawable convertToGrayscale(Drawable drawable) {
        try {
            Drawable grayDrawable = Objects.requireNonNull(drawable.getConstantState()).newDrawable().mutate();
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            grayDrawable.setColorFilter(filter);
            drawable = grayDrawable;
        } catch (Exception ex) {
            Log.w(TAG, "Can't convert to gray icon: " + ex.getMessage());
        }

        return drawable;
    }
}
