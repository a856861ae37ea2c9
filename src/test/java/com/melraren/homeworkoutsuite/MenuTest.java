/*
 * Drives the settings menu from Home and checks two things: each entry opens the expected screen,
 * and the settings it changes reach the places the app reads them. The static helpers open, click
 * and back are shared with other tests. Each acts on a view and then idles or opens the started
 * activity, so the caller sees the outcome at once.
 */
package com.melraren.homeworkoutsuite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.homeworkoutsuite.activity.*;
import com.melraren.homeworkoutsuite.fragments.info.*;
import com.melraren.homeworkoutsuite.fragments.settings.*;
import com.melraren.homeworkoutsuite.utils.Preference;
import com.melraren.homeworkoutsuite.view.HWPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Returns the activity the click started, built through Device.openStarted, or null if the
     * click started nothing.
     */
    static <T extends Activity> T open(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        return Device.openStarted(from);
    }

    /**
     * Scrolls first so the RecyclerView binds a holder for the row, since
     * findViewHolderForAdapterPosition gives null for rows not laid out. The idle after the click
     * lets posted work finish.
     */
    static void click(Activity a, int list, int row) {
        RecyclerView rv = a.findViewById(list);
        rv.scrollToPosition(row);
        Device.idle();
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        Device.idle();
    }

    static void back(Activity a) {
        a.onBackPressed();
        Device.idle();
    }

    // Every menu item opens its screen and Back returns to the menu; the store is unavailable here
    @Test
    public void everyMenuItemOpensItsScreen() throws Exception {
        HomeActivity home = Device.launchHome();
        MenuActivity menu = open(home, R.id.home_settings);
        // The order must match the menu_items array, checked by length below. Fragment entries
        // appear in the container; the others start activities.
        Class<?>[] screens = {SubscriptionsActivity.class, SessionSelectActivity.class, MusicFragment.class,
                DifficultyFragment.class, ReminderFragment.class, InfoFragment.class, FeedbackFragment.class,
                MiscFragment.class, OtherAppsActivity.class};
        assertEquals(screens.length, menu.getResources().getStringArray(R.array.menu_items).length);
        for (int i = 0; i < screens.length; i++) {
            click(menu, R.id.recyclerView, i);
            Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.container);
            // An empty container means the row started an activity instead of showing a fragment.
            if (shown == null) {
                Activity opened = Device.openStarted(menu);
                assertEquals(screens[i], opened.getClass());
                // Only the subscriptions screen has this message, so the loop waits until it is
                // visible there; other screens pass at once.
                Device.waitFor(() -> opened.findViewById(R.id.subscriptions_message) == null
                        || opened.findViewById(R.id.subscriptions_message).getVisibility() == View.VISIBLE);
            } else {
                assertEquals(screens[i], shown.getClass());
                // Back must pop the fragment and leave the menu open rather than finishing it.
                back(menu);
                assertNull(menu.getSupportFragmentManager().findFragmentById(R.id.container));
            }
            assertFalse(menu.isFinishing());
        }
        Device.controller(home).destroy();
    }

    // Difficulty, reminder, feedback, other apps and the day picked take effect where the app reads them
    @Test
    public void settingsTakeEffect() throws Exception {
        HomeActivity home = Device.launchHome();
        MenuActivity menu = open(home, R.id.home_settings);
        click(menu, R.id.recyclerView, 3);
        // The third difficulty row, which the assertions tie to 45 seconds per exercise.
        click(menu, R.id.difficulty_list, 2);
        assertEquals(45, Preference.getCountDown());
        assertEquals("Current: 45 s per exercise", ((TextView) menu.findViewById(R.id.difficulty_current)).getText() + "");
        back(menu);
        click(menu, R.id.recyclerView, 4);
        menu.findViewById(R.id.reminder_switch).performClick();
        menu.findViewById(R.id.reminder_time).performClick();
        long now = System.currentTimeMillis();
        // Picks the hour before the current one. At 10:15 it picks 9:30, which has passed, so the
        // alarm goes to the next day; at 0:15 it wraps to 23:30 later the same day. Either way the
        // trigger falls within the next 24 hours.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 23) % 24;
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        var alarms = shadowOf(menu.getSystemService(AlarmManager.class));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(hour * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > now && at.getTimeInMillis() <= now + AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
        menu.findViewById(R.id.reminder_switch).performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        back(menu);
        click(menu, R.id.recyclerView, 6);
        menu.findViewById(R.id.feedback_send).performClick();
        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("mailto:support@example.com", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        menu.findViewById(R.id.feedback_rate).performClick();
        assertEquals("market://details?id=" + menu.getPackageName(), shadowOf(menu).getNextStartedActivity().getDataString());
        back(menu);
        click(menu, R.id.recyclerView, 8);
        OtherAppsActivity apps = Device.openStarted(menu);
        click(apps, R.id.list, 1);
        assertEquals("market://details?id=example.fitnessmaker.coreTrainer", shadowOf(apps).getNextStartedActivity().getDataString());
        // From here on, startActivity fails for intents that no activity resolves. Registering a
        // browser for https VIEW lets a web link open, and row 0 is expected to start one.
        shadowOf(menu.getApplication()).checkActivities(true);
        ComponentName web = new ComponentName("web", "Browser");
        var pm = shadowOf(menu.getPackageManager());
        pm.addActivityIfNotPresent(web);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addDataScheme("https");
        https.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(web, https);
        click(apps, R.id.list, 0);
        assertEquals("https://play.google.com/store/apps/details?id=example.fitnessmaker.morningStretch", shadowOf(apps).getNextStartedActivity().getDataString());
        // Row 1 opens the day picker. Picking its second day finishes the picker, and the preview
        // opened from Home must then show that day at pager page 1.
        click(menu, R.id.recyclerView, 1);
        SessionSelectActivity days = Device.openStarted(menu);
        click(days, R.id.list, 1);
        assertTrue(days.isFinishing());
        ExerciseActivity preview = open(home, R.id.home_start);
        HWPager pager = preview.findViewById(R.id.post_result_days);
        // The pager's adapter is set only once the days have loaded, so the current item is read
        // after that.
        Device.waitFor(() -> pager.getAdapter() != null);
        assertEquals(1, pager.getCurrentItem());
        Device.controller(preview).destroy();
        Device.controller(home).destroy();
    }
}
