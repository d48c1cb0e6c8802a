/*
 * A Serializable description of a reminder, carried through the alarm intent: a first trigger
 * time, an optional end, a repeat unit and an interval count. getNextTrigger turns these into the
 * next time the alarm should fire.
 */
package com.weltador.hi.reminders;

import java.io.Serializable;
import java.util.Calendar;

public class ReminderAlarm implements Serializable {
    public static final int REPEAT_DAY = 1;
    public static final int REPEAT_WEEK = 2;
    public static final int REPEAT_MONTH = 3;
    public static final int REPEAT_YEAR = 4;
    public static final int REPEAT_NONE = 0;

    /**
     * Milliseconds since the epoch, as it is compared with System.currentTimeMillis; for repeating
     * alarms it stays the anchor all later occurrences are counted from.
     */
    public long triggerTime;
    /**
     * Read by AlarmScheduler; a value of 0 or less means the repeats never end.
     */
    public long endTime;
    public int repeatType;
    /**
     * Number of units (days, weeks, months or years) between occurrences.
     */
    public int interval;

    public long getNextTrigger() {
        long cur = System.currentTimeMillis();
        // A one-shot alarm, or one still in the future, fires at its own time; the result may then
        // be in the past, and the scheduler checks for that.
        if (repeatType == REPEAT_NONE || triggerTime > cur) {
            return triggerTime;
        }
        long result;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(triggerTime);
        switch (repeatType) {
            case REPEAT_DAY: {
                long oneDay = 24 * 60 * 60 * 1000;
                long intervals = oneDay * interval;
                // Example: trigger on day 0 at 09:00, interval 2, now day 5 at 10:00. The division
                // gives 2 whole intervals, which lands on day 4 at 09:00; that is before now, so
                // the result moves to day 6 at 09:00.
                long iters = (cur - triggerTime) / intervals;
                result = triggerTime + iters * intervals;
                if (result < cur) {
                    result += intervals;
                }
                break;
            }
            case REPEAT_WEEK: {
                long oneDay = 24 * 60 * 60 * 1000;
                long intervals = oneDay * interval * 7;
                long iters = (cur - triggerTime) / intervals;
                result = triggerTime + iters * intervals;
                if (result < cur) {
                    result += intervals;
                }
                break;
            }
            case REPEAT_MONTH: {
                result = triggerTime;
                // The original day of month is passed in on every step, so clamping does not
                // drift: Jan 31 goes to Feb 28 (or 29) and then back to Mar 31.
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                while (result < cur) {
                    result = nextMonthlyTime(result, interval, dayOfMonth);
                }
                break;
            }
            case REPEAT_YEAR: {
                // Adds interval years to the original time until the result is no longer before
                // now.
                while (calendar.getTimeInMillis() < cur) {
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + interval);
                }
                result = calendar.getTimeInMillis();
                break;
            }
            default:
                result = 0;
        }
        return result;
    }

    /**
     * Moves reference forward by interval months, keeping the time of day and putting the date on
     * dayOfMonth, or on the month's last day if that month is shorter.
     */
    private long nextMonthlyTime(long reference, int interval, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reference);
        // The day is set to 1 before the month changes so that a date such as the 31st cannot
        // overflow into the month after.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int month = calendar.get(Calendar.MONTH) + interval;
        // Wraps into the next year, which is the same as subtracting 12: November (10) plus 3 is
        // 13, which becomes 1 (February) of the next year.
        if (month > 11) {
            month -= 11;
            month--;
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
        }
        calendar.set(Calendar.MONTH, month);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, (dayOfMonth <= maxDay) ? dayOfMonth : maxDay);
        return calendar.getTimeInMillis();
    }
}
