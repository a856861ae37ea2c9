/*
 * Sets or cancels the daily reminder alarm from the values in Preference. ReminderFragment calls
 * it after each change and ReminderReceiver after a boot.
 */
package com.melraren.homeworkoutsuite.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melraren.homeworkoutsuite.utils.Preference;

import java.util.Calendar;

public class ReminderUtils {

    /**
     * Identifies this alarm's PendingIntent; with any other code the alarm would be a separate one
     * that the cancel here could not reach.
     */
    private static final int REQUEST_CODE = 31;

    /**
     * Sets the daily reminder alarm from the stored time when the reminder is enabled, or cancels
     * it. The same PendingIntent is used both ways, so a new time replaces the old alarm.
     */
    public static void schedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
                new Intent(context, ReminderReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        if (!Preference.isReminderEnabled()) {
            alarmManager.cancel(pendingIntent);
            return;
        }

        // The next occurrence of the time: today if it is still ahead, else tomorrow.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Preference.getReminderHour());
        next.set(Calendar.MINUTE, Preference.getReminderMinute());
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Example: at 19:30 with 18:00 stored, today's 18:00 has passed, so the first alarm is
        // tomorrow at 18:00. An exactly equal time also moves to tomorrow.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Repeats about once a day from that start. Inexact lets the system shift delivery to save
        // power, and RTC_WAKEUP fires by wall-clock time even when the device is asleep.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
