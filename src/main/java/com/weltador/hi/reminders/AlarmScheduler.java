/*
 * Schedules and cancels one wake-up broadcast to OnetimeAlarmReceiver, with the ReminderAlarm
 * attached as an extra. schedule first clears any pending alarm. It then drops a one-shot alarm
 * whose time has passed, or a repeating alarm whose next time is past its end. Otherwise it arms
 * the time from getNextTrigger using the most exact AlarmManager call the platform offers. The
 * receiver calls schedule again each time a repeating alarm fires, which keeps the chain going.
 */
package com.weltador.hi.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weltador.hi.util.VersionUtil;

import java.util.Date;

public class AlarmScheduler {
    public static void schedule(Context context, ReminderAlarm alarm) {
        Intent intent = new Intent(context, OnetimeAlarmReceiver.class);
        intent.putExtra("alarm", alarm);
        // Every alarm uses the same receiver and request code 999, and PendingIntent matching
        // ignores extras, so all alarms share one pending intent; FLAG_UPDATE_CURRENT swaps in
        // this alarm as the stored extra.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // cancel any old alarm
        alarmManager.cancel(pendingIntent);

        // A past one-shot alarm returns only after the cancel above, so the earlier alarm is gone
        // too and nothing new is set.
        if (alarm.triggerTime < System.currentTimeMillis() && alarm.repeatType == ReminderAlarm.REPEAT_NONE) {
            // the alarm triggers once and is in the past
            Log.d("alarm", "time in the past");
            return;
        }

        final long triggerAt = alarm.getNextTrigger();
        // An endTime of 0 or less means no end; one-shot alarms skip this check. Example: endTime
        // 1000 and next trigger 1500 means nothing is scheduled.
        if (triggerAt > alarm.endTime && alarm.endTime > 0 && alarm.repeatType != ReminderAlarm.REPEAT_NONE) {
            // this time has reached the end time
            Log.d("alarm", "time reach end");
            return;
        }

        Log.d("alarm", "time: " + new Date(triggerAt));

        // These branches are tried in order, from the idle-capable exact call, to the exact call,
        // to the plain inexact set.
        if (VersionUtil.supportsIdleAlarms()) {  // wake up the phone if asleep
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else if (VersionUtil.supportsExactAlarms()) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    public static void cancel(Context context, ReminderAlarm alarm) {
        Intent intent = new Intent(context, OnetimeAlarmReceiver.class);
        intent.putExtra("alarm", alarm);
        // Builds the same pending intent that schedule uses so that cancel matches it; because
        // extras are ignored in matching, this clears whichever alarm is pending.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d("alarm", "cancel");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.cancel(pendingIntent);
    }
}
