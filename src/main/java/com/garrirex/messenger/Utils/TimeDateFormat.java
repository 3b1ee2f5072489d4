/*
 * Static helpers that turn millisecond timestamps into display strings and back, in the device's
 * default zone, a caller-given zone, or UTC. No state is shared between calls; each call builds
 * its own Calendar or SimpleDateFormat. The event formatters reuse the AM/PM helpers for their
 * time part. A few helpers shift times by the current daylight-saving offset or reduce a timestamp
 * to its time of day.
 */
package com.garrirex.messenger.Utils;

import android.util.Log;

import com.garrirex.messenger.FennecApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeDateFormat {
    public static final String TAG = TimeDateFormat.class.getSimpleName();

    /**
     * Formats in the default zone and locale as month.day.year. A null timestamp throws
     * NullPointerException when it is unboxed for setTimeInMillis.
     */
    public static String getDateFromMillis(Long timestamp)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
        return sdf.format(cal.getTime());
    }

    /**
     * The month adds 1 because Calendar.MONTH counts from zero. Numbers are not zero-padded, so 5
     * March 2021 becomes "2021/3/5".
     */
    public static String getDateFromMillis(Long timestamp, Locale locale)
    {
        Calendar cal = Calendar.getInstance(locale);
        cal.setTimeInMillis(timestamp);
        int year  = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) +1;
        int day   = cal.get(Calendar.DAY_OF_MONTH);
        return Integer.toString(year) + "/"+  Integer.toString(month) +  "/" + Integer.toString(day);
    }

    /**
     * Takes milliseconds. For 125000 the minute is 2 and the second 5, giving "02:05". Minutes are
     * not capped, so 3600000 gives "60:00".
     */
    public static String getCountDownTime(int counter) {
        int minute = counter / (1000 * 60);
        int second = (counter % (1000 * 60)) / 1000;
        return String.format("%02d", minute) + ":"
                + String.format("%02d", second);
    }

        public static String getMinSecondTime(int duration) {
        long second = (duration % (1000 * 60)) / 1000;
        long minute = duration / (1000 * 60);

        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Formatting in UTC makes a duration print as elapsed time. For example, 3725000 gives
     * "01:02:05". Values of 24 hours or more wrap back to 00.
     */
    public static String getHourMinSecondTime(long time) {
        Calendar gc = Calendar.getInstance();
        gc.setTimeInMillis(time);

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return dateFormat.format(gc.getTime());
    }

    public static String getChatDate(long time) {
        Calendar gc = Calendar.getInstance();
        gc.setTimeInMillis(time);

        // Reads the locale from the application's resource configuration, so weekday and month
        // names follow the app's language.
        Locale currentLocale = ((FennecApplication) FennecApplication.getInstance().getApplicationContext()).getResources().getConfiguration().locale;

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd", currentLocale);
        return dateFormat.format(gc.getTime());
    }

    /**
     * The pattern ends in a space and another is added before the time, so two spaces separate the
     * date and the time. An unknown zone ID makes TimeZone.getTimeZone return GMT.
     */
    public static String getEventTime(long time, String timeZone) {
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy (EEE) ");
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        String timeString = dateFormat.format(date);

        String AMPMTime = getAMPMTime(time,timeZone);

        return timeString + " " + AMPMTime;
    }

    public static String getTime(long time, TimeZone timezone) {
        Calendar gc = Calendar.getInstance();
        gc.setTimeInMillis(time);

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        dateFormat.setTimeZone(timezone);
        return dateFormat.format(gc.getTime());
    }

    /**
     * Returns the day of month in UTC, so near midnight it can differ from the local day.
     */
    public static int getDayInt(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getMonthInt(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        // The result is zero-based, so January returns 0.
        return calendar.get(Calendar.MONTH);
    }

    public static int getYearInt(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR);
    }


    public static String getTime(long time) {
        Calendar gc = Calendar.getInstance();
        gc.setTimeInMillis(time);

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(gc.getTime());
    }

    public static String getAMPMTime(long time) {
        Calendar gc = Calendar.getInstance();
        gc.setTimeInMillis(time);

        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        return dateFormat.format(gc.getTime());
    }

    public static String getAMPMTime(long time, String timezone) {
        Calendar gc = Calendar.getInstance();
        gc.setTimeInMillis(time);

        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        return dateFormat.format(gc.getTime());
    }

    public static String getAMPMTime(long time, TimeZone zone) {
        Calendar gc = Calendar.getInstance();
        gc.setTimeInMillis(time);

        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        dateFormat.setTimeZone(zone);
        return dateFormat.format(gc.getTime());
    }

    /**
     * Formats both ends in the default zone with the same formatter.
     */
    public static String getContinueTime(long fromTime, long toTime) {
        Calendar gc = Calendar.getInstance();
        gc.setTimeInMillis(fromTime);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String startTime = dateFormat.format(gc.getTime());
        gc.setTimeInMillis(toTime);
        String endTime = dateFormat.format(gc.getTime());

        return startTime + " ~ " + endTime;
    }

    public static String getContinueTimeUTC0(long time, long endTime) {

        TimeZone timezone = TimeZone.getTimeZone("UTC");
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        dateFormat.setTimeZone(timezone);

        // DateFormat.format(Object) accepts the boxed long as a Number and treats it as epoch
        // milliseconds.
        String startTime = dateFormat.format(time);
        String endsTime = dateFormat.format(endTime);

        return startTime + " ~ " + endsTime;
    }

    /**
     * Keeps only the clock part by printing HH:mm:ss and parsing it back as 1 January 1970 in the
     * default zone. In UTC+2 a local 01:00:00 parses to -3600000, which the wrap below turns into
     * 82800000. If the parse fails, the result stays 0.
     */
    public static long getTimeWithoutDay(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Calendar calendar =  Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String date = formatter.format(calendar.getTime());
        long timeWithoutDay = 0;
        try {
            Date norDate = formatter.parse(date);
             timeWithoutDay = norDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(timeWithoutDay<0){
            timeWithoutDay = timeWithoutDay + 24*60*60*1000;
        }

        return timeWithoutDay;
    }

    public static long getTimeFromString(String time) {

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        long partTime=0;
        try {
            // The parsed Date lies on 1 January 1970 in the default zone, so "09:30" gives
            // 34200000 only when that zone is UTC; other zones shift it by their offset. If the
            // parse fails, 0 is returned.
            Date norDate =  formatter.parse(time);
            partTime = norDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return partTime;
    }
    /**
     * Expects a month from 1 to 12. Day 15 exists in every month, so setting the month cannot roll
     * over into the next one as it could from a 31st.
     */
    public static String getDisplayNameMonth(int i) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, (i - 1));
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        return calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
    }

    public static long Time_2_WithoutSaveTime(long time) {
        TimeZone timeZone = TimeZone.getDefault();
        long SaveTime = 0;
        // Checks daylight saving at the current moment, not at the given time, so the shift
        // depends on when the method is called.
        if (timeZone.useDaylightTime() && timeZone.inDaylightTime(new Date())) {
            SaveTime = timeZone.getDSTSavings();
        }
        return time + SaveTime;
    }

    public static long Time_2_WithoutTimeZoneSaveTime2(long time) {
        TimeZone timeZone = TimeZone.getDefault();
        long SaveTime = 0;
        // The mirror of the method above: it subtracts the current DST saving, for example
        // 3600000, instead of adding it.
        if (timeZone.useDaylightTime() && timeZone.inDaylightTime(new Date(System.currentTimeMillis()))) {
            SaveTime = timeZone.getDSTSavings();
        }

        return time + (0-SaveTime);
    }

    /**
     * Both the date part and the time part use UTC, unlike getEventTime, which takes a zone.
     */
    public static String getEventTimeUTC0(long time) {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");

        Calendar gc = Calendar.getInstance();
        gc.setTimeZone(timeZone);
        gc.setTimeInMillis(time);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy (EEE) ");
        dateFormat.setTimeZone(timeZone);
        String timeString = dateFormat.format(gc.getTime());

        String AMPMTime = getAMPMTimeUTC0(time);

        return timeString + " " + AMPMTime;
    }

    public static String getAMPMTimeUTC0(long time) {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Calendar gc = Calendar.getInstance();
        gc.setTimeZone(timeZone);
        gc.setTimeInMillis(time);

        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(gc.getTime());
    }

    public static boolean isDateValid(final String userDate) {

        Log.d("devlog", "isDateValid " + userDate);

        boolean dateValid = true;

        try {

            DateFormat formatter;
            // Non-lenient parsing rejects impossible dates such as "02/30/2020" instead of rolling
            // them into March.
            formatter = new SimpleDateFormat("MM/dd/yyyy");
            formatter.setLenient(false);

            formatter.parse(userDate);

        } catch (ParseException e) {
            dateValid = false;
        }

        return dateValid;
    }


}
