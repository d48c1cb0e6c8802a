/*
 * Compares epoch-millisecond timestamps by calendar day or year in the device's default time zone
 * and formats them as short date or time strings. The is-today and is-this-year checks read the
 * current time and pass it to the two-timestamp comparisons, and formatDate uses the year check to
 * decide whether the year is printed.
 */
package com.weltador.hi.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static long SECOND = 1000;
    public static long MINUTE = 60 * SECOND;
    public static long HOUR = 60 * MINUTE;
    public static long DAY = 24 * HOUR;
    public static long WEEK = 7 * DAY;

    /**
     * Both values go into default-zone calendars, so two instants a minute apart on either side of
     * local midnight count as different days.
     */
    public static boolean isSameDay(long v1, long v2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(v1);
        cal2.setTimeInMillis(v2);
        return isSameDayOfYear(cal1, cal2);
    }

    public static boolean isSameDayOfYear(Calendar cal1, Calendar cal2) {
        // Note: Must compare using get(field) because cal1.equals(cal2) does not behave as expected
        // because Calendar equality test requires everything, including the time, to be the same.
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public static boolean isSameYear(long v1, long v2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(v1);
        cal2.setTimeInMillis(v2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public static boolean isToday(long v) {
        long currentTime = Calendar.getInstance().getTime().getTime();
        return isSameDay(v, currentTime);
    }

    public static boolean isThisYear(long v) {
        long currentTime = Calendar.getInstance().getTime().getTime();
        return isSameYear(v, currentTime);
    }

    /**
     * Month names come from the default locale; a timestamp in any other year than the current one
     * gains a comma and a four-digit year after the day.
     */
    public static String formatDate(Context context, long v) {
        if (isThisYear(v)) {
            SimpleDateFormat mSDF = new SimpleDateFormat("MMM dd");
            return mSDF.format(new Date(v));
        }
        SimpleDateFormat mSDF2 = new SimpleDateFormat("MMM dd, yyyy");
        return mSDF2.format(new Date(v));
    }

    public static String formatTime(long v){
        // Uses a 24-hour clock with an unpadded hour, so 9:05 in the evening prints as "21:05" and
        // 9:05 in the morning as "9:05".
        SimpleDateFormat mSDF = new SimpleDateFormat("H:mm", Locale.US);
        return mSDF.format(new Date(v)).toLowerCase();
    }
}
