/*
 * Handles two kinds of broadcast. On boot completion it only calls ReminderUtils.schedule, which
 * sets the alarm again if the reminder is on. Any other broadcast, such as the alarm set there,
 * posts the reminder notification; tapping it opens HomeActivity and dismisses the notification.
 */
package com.melraren.homeworkoutsuite.reminder;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melraren.homeworkoutsuite.BuildConfig;
import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.HomeActivity;

/**
 * Posts the daily reminder when its alarm fires. After a reboot, which clears alarms, it sets the
 * alarm again.
 */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Built from the application id so it stays unique to this app. A channel with this id must
     * exist for the notification to show on Android 8 and later.
     */
    public static final String CHANNEL_ID = BuildConfig.APPLICATION_ID + ".reminder.channel";
    /**
     * A fixed id, so a new reminder replaces one still showing instead of stacking beside it.
     */
    private static final int NOTIFICATION_ID = 333;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ReminderUtils.schedule(context);
            return;
        }

        Intent open = new Intent(context, HomeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel is created by HomeActivity.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_reminder)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(context.getString(R.string.reminder_text))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
