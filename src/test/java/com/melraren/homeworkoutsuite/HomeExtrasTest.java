/*
 * End-to-end checks of two Home features outside the workout. One is the news button, which hides
 * once the news has been opened. The other is the daily reminder, whose alarm and boot handling
 * are exercised by delivering broadcasts by hand. Both tests launch Home through Device and
 * destroy it at the end.
 */
package com.melraren.homeworkoutsuite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.melraren.homeworkoutsuite.activity.HomeActivity;
import com.melraren.homeworkoutsuite.activity.MenuActivity;
import com.melraren.news.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {

    // The news button opens the news under its title and is gone once the news was opened
    @Test
    public void newsButtonShowsUntilNewsWasOpened() throws Exception {
        HomeActivity home = Device.launchHome();
        View button = home.findViewById(R.id.home_news_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        NewsActivity news = MenuTest.open(home, R.id.home_news_button);
        assertEquals("News from the makers", news.getTitle().toString());
        // Home is cycled through stop and restart, as returning from the news would do, before the
        // button is expected to be gone.
        Device.controller(home).pause().stop().restart().start().resume();
        assertEquals(View.GONE, button.getVisibility());
        Device.controller(home).destroy();
    }

    // The reminder's alarm posts a notification on the reminder channel that opens Home; a reboot sets the alarm again
    @Test
    public void reminderAlarmNotifiesAndOpensHome() throws Exception {
        HomeActivity home = Device.launchHome();
        MenuActivity menu = MenuTest.open(home, R.id.home_settings);
        // Menu row 4 is the reminder screen; turning its switch on schedules the alarm.
        MenuTest.click(menu, R.id.recyclerView, 4);
        menu.findViewById(R.id.reminder_switch).performClick();
        AlarmManager alarmManager = menu.getSystemService(AlarmManager.class);
        var alarms = shadowOf(alarmManager);
        PendingIntent alarm = alarms.peekNextScheduledAlarm().operation;
        // The alarm's saved intent is delivered to every matching receiver, as the alarm going off
        // would deliver it.
        broadcast(menu, shadowOf(alarm).getSavedIntent());
        Notification shown = shadowOf(menu.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("example.fitnessmaker.fiveMinFatLoss.reminder.channel", shown.getChannelId());
        assertEquals(HomeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Cancelling first means any alarm found afterwards can only have come from the boot
        // broadcast.
        alarmManager.cancel(alarm);
        broadcast(menu, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarms.peekNextScheduledAlarm());
        Device.controller(home).destroy();
    }

    /**
     * Resolves the receivers declared for the intent and calls each one's onReceive directly and
     * synchronously with the application context, so assertions can follow at once.
     */
    private static void broadcast(Context context, Intent intent) throws Exception {
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context.getApplicationContext(), intent);
        }
    }
}
