/*
 * Plays the workout screens through the real click handlers, with the main looper's clock moved by
 * hand so that every countdown is exact. preview reuses one home activity per test to open a fresh
 * ExerciseActivity, and finishDay builds on it to skip a chosen day to its results view. click,
 * tick, rest and exercise act on the screen, and rows, completedDays and query read it back as one
 * string each, so each assertion compares a single value. Preference values set at the start of a
 * test steer the day and the countdown that the activity will use.
 */
package com.melraren.homeworkoutsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melraren.homeworkoutsuite.activity.ExerciseActivity;
import com.melraren.homeworkoutsuite.activity.HomeActivity;
import com.melraren.homeworkoutsuite.activity.SubscriptionsActivity;
import com.melraren.homeworkoutsuite.provider.DataProvider;
import com.melraren.homeworkoutsuite.utils.Preference;
import com.melraren.homeworkoutsuite.view.HWPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class WorkoutTest {

    /**
     * Starts as null in each test, because JUnit makes a new instance per test method, and is then
     * shared by every preview call in that test.
     */
    private HomeActivity home;

    @Test // The preview pages through the days and lists each day's exercises
    public void previewPagesThroughTheDaysAndListsTheirExercises() throws Exception {
        ExerciseActivity a = preview();
        // One pager page per day, so seven days in all.
        assertEquals(7, pager(a).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.start_exercise).getVisibility());
        assertEquals("Jumping jacks 20 reps|Squats 15 reps|Push-ups 10 reps", rows(a));
        pager(a).setCurrentItem(3);
        // A second of looper time lets the list below the pager follow the newly chosen page.
        tick(1);
        assertEquals("Jumping jacks 20 reps|Burpees 8 reps|Lunges 12 reps|Plank 30 seconds", rows(a));
    }

    @Test // A free day played through to the finished view, saved and marked completed
    public void freeDayRunsThroughCountdownRestAndFinishAndIsRecorded() throws Exception {
        // The countdown of 2 gives the "2 1" checked below and the five-second length that
        // exercise() waits for.
        Preference.setCountDown(2);
        List<MediaPlayer> chain = new ArrayList<>();
        // Every data source reports 60000 ms of length and no preparation delay, so the shadow
        // players can prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Collects the players in the order they are created, so chain.get(0) is the first one the
        // screen made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> chain.add(player));
        ExerciseActivity a = preview();
        click(a, R.id.start_exercise);
        assertFalse(chain.get(0).isPlaying());
        assertEquals("Day 1 Jumping jacks Target: 20 reps", text(a, R.id.exercise_session_count)
                + " " + text(a, R.id.exercise_title) + " " + text(a, R.id.exercise_target));
        click(a, R.id.exercise_next);
        assertEquals("Squats", text(a, R.id.exercise_title));
        click(a, R.id.exercise_back);
        assertEquals("Jumping jacks", text(a, R.id.exercise_title));
        click(a, R.id.exercise_play);
        StringBuilder shown = new StringBuilder(text(a, R.id.exercise_alert));
        for (int i = 0; i < 4; i++) {
            tick(1);
            // Trace: "Ready" shows at the press, then "Set" after one second and "Go!" after two,
            // both read from the alert view; after three and four seconds the countdown view shows
            // "2" and then "1".
            shown.append(' ').append(text(a, i < 2 ? R.id.exercise_alert : R.id.exercise_countdown));
        }
        assertEquals("Ready Set Go! 2 1", shown.toString());
        assertTrue(chain.get(0).isPlaying());
        click(a, R.id.exercise_play); // pause and play again within the second: the alerts run again,
        click(a, R.id.exercise_play); // then the countdown goes on from "1" with no tick lost
        // Three seconds cover the replayed alerts, so the countdown has not moved yet.
        tick(3);
        assertEquals("1", text(a, R.id.exercise_countdown));
        click(a, R.id.exercise_play);
        // A single click pauses, and three seconds pass with the countdown held at "1".
        tick(3);
        assertEquals("1", text(a, R.id.exercise_countdown));
        assertEquals(null, a.findViewById(R.id.rest_next));
        click(a, R.id.exercise_play);
        // Three seconds of alerts after resuming plus the last second of the count lead to the
        // rest view, whose count starts at the 20-rep target of the exercise just done.
        tick(4);
        assertEquals("Next: Squats 20", text(a, R.id.rest_next) + " " + text(a, R.id.rest_count));
        rest(a, "18");
        assertEquals("Squats", text(a, R.id.exercise_title));
        // An empty count is stored as 0 reps, as the row for Squats shows later.
        exercise(a, "");
        // null leaves the rest view open after Push-ups so that the last-exercise message can be
        // read.
        exercise(a, null);
        assertEquals("That was the last exercise of the day.", text(a, R.id.rest_next));
        // The spaces around 9 are dropped, and the row shows 9 reps.
        rest(a, " 9 ");
        assertEquals(View.VISIBLE, a.findViewById(R.id.post_view_completed).getVisibility());
        assertEquals("Jumping jacks 18 reps ✓ Done|Squats 0 reps ✓ Done|Push-ups 9 reps ✓ Done", rows(a));
        // query sorts by the column it reads, so the three result counts come back as 0, 9, 18
        // whatever order they were saved in.
        Device.waitFor(() -> query(DataProvider.SESSION_URI, DataProvider.SESSION_ID).equals("[1]")
                && query(DataProvider.RESULT_URI, DataProvider.RESULT_COUNT).equals("[0, 9, 18]"));
        click(a, R.id.finished_continue);
        assertTrue(a.isFinishing());
        // After Continue the saved row moves from day 1 (row 0) to row 1, so the next preview
        // opens on the second page.
        assertEquals(1, Preference.getCurrentExerciseRow());
        ExerciseActivity again = preview();
        assertEquals(1, pager(again).getCurrentItem());
        assertEquals("[Day 1]", completedDays(again));
        assertEquals("Jumping jacks 18 reps|Lunges 12 reps|Plank 30 seconds", rows(again));
    }

    @Test // Day 3 is the last free day; day 4 asks to subscribe and stays locked
    public void lockedDayShowsTheSubscribeDialogAndStaysLocked() throws Exception {
        ExerciseActivity a = preview();
        pager(a).setCurrentItem(3);
        click(a, R.id.start_exercise);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Day 4 is part of the full program. Subscribe to unlock it.",
                ((TextView) dialog.findViewById(R.id.txt_subscription_title)).getText().toString());
        dialog.findViewById(R.id.no_button).performClick();
        // Declining the offer sends the pager back to the first page.
        assertEquals(0, pager(a).getCurrentItem());
        pager(a).setCurrentItem(3);
        click(a, R.id.start_exercise);
        ShadowDialog.getLatestDialog().findViewById(R.id.subscribe_button).performClick();
        assertTrue(Device.openStarted(a) instanceof SubscriptionsActivity);
        tick(1);
        click(a, R.id.start_exercise);
        // Each start on day 4 shows its own dialog, so three starts make three, while the empty
        // title shows that no exercise began.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals("", text(a, R.id.exercise_title));
        pager(a).setCurrentItem(2);
        click(a, R.id.start_exercise);
        assertEquals("Day 3 High knees", text(a, R.id.exercise_session_count) + " " + text(a, R.id.exercise_title));
    }

    @Test // rules: a subscriber starts a locked day; a skipped day is not recorded; Continue wraps
    public void subscribedLastDaySkippedIsNotRecordedAndContinueWrapsToTheFirst() throws Exception {
        Preference.setSubscribed(true);
        // finishDay(7) sets row 6, the last day, which is open because the user is subscribed.
        ExerciseActivity a = finishDay(7);
        assertEquals("Day 7", text(a, R.id.exercise_session_count));
        assertEquals("High knees 0 seconds|Burpees 0 reps|Squats 0 reps|Push-ups 0 reps|Plank 0 seconds", rows(a));
        click(a, R.id.finished_continue);
        // Continue after the last day wraps the row back to 0.
        assertEquals(0, Preference.getCurrentExerciseRow());
        ExerciseActivity again = preview();
        assertEquals(0, pager(again).getCurrentItem());
        assertEquals("[]", completedDays(again));
        assertEquals("[]", query(DataProvider.SESSION_URI, DataProvider.SESSION_ID));
    }

    @Test // "how are you enjoying" after day 2; the review after day 3 only if enjoying
    public void enjoyingDialogAfterDayTwoAndReviewAfterDayThreeOnlyIfEnjoying() throws Exception {
        finishDay(2);
        // normal_image is picked, so no review prompt follows day 3 and only one dialog is
        // counted.
        ShadowDialog.getLatestDialog().findViewById(R.id.normal_image).performClick();
        finishDay(3);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        finishDay(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.good_image).performClick();
        ExerciseActivity a = finishDay(3);
        // With good_image picked, day 3 adds the review prompt: two enjoying dialogs and one
        // review make three.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.leave_review_button).performClick();
        assertEquals(Uri.parse("market://details?id=" + a.getPackageName()),
                shadowOf(a).getNextStartedActivity().getData());
    }

    private ExerciseActivity preview() throws Exception {
        if (home == null) {
            // Launching only once lets a second preview in the same test start from the same home
            // activity and its loaded data.
            home = Device.launchHome();
        }
        home.findViewById(R.id.home_start).performClick();
        ExerciseActivity a = Device.openStarted(home);
        // The adapter is set only after the data loads; the one-second tick then lets the first
        // page fill in.
        Device.waitFor(() -> pager(a).getAdapter() != null);
        tick(1);
        return a;
    }

    private ExerciseActivity finishDay(int day) throws Exception {
        // Rows are counted from 0, so day n is stored as n - 1.
        Preference.saveCurrentExerciseRow(day - 1);
        ExerciseActivity a = preview();
        click(a, R.id.start_exercise);
        // Skips each exercise with Next until the results pager is in the view tree again, which
        // means the day is done and every count stays 0.
        while (a.findViewById(R.id.post_result_days) == null) {
            click(a, R.id.exercise_next);
        }
        // Lets the dialogs that follow a finished day show before the test reads them.
        tick(1);
        return a;
    }

    private static void exercise(Activity a, String count) {
        click(a, R.id.exercise_play);
        // Five seconds are the three alert seconds plus the two-second countdown set in the test
        // that calls this.
        tick(5);
        if (count != null) {
            rest(a, count);
        }
    }

    private static void rest(Activity a, String count) {
        ((TextView) a.findViewById(R.id.rest_count)).setText(count);
        click(a, R.id.rest_continue);
        tick(1);
    }

    private static HWPager pager(Activity a) {
        return a.findViewById(R.id.post_result_days);
    }

    private static String completedDays(Activity a) {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < pager(a).getChildCount(); i++) {
            View page = pager(a).getChildAt(i);
            // Only the pages that the pager holds as children are looked at, and a day counts as
            // completed when its status view is visible.
            if (page.findViewById(R.id.day_status).getVisibility() == View.VISIBLE) {
                days.add(((TextView) page.findViewById(R.id.day_title)).getText().toString());
            }
        }
        return days.toString();
    }

    private static String rows(Activity a) {
        ViewGroup list = a.findViewById(R.id.results_list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView info = row.findViewById(R.id.exercise_row_info);
            s.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.exercise_row_name)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.exercise_row_count)).getText())
                    .append(info.getVisibility() == View.VISIBLE ? " " + info.getText() : "");
        }
        return s.toString();
    }

    private String query(Uri uri, String column) {
        List<Integer> values = new ArrayList<>();
        // The column is also passed as the sort order, so the list comes back ascending;
        // getColumnIndexOrThrow throws if the provider lacks that column.
        try (Cursor c = home.getContentResolver().query(uri, null, null, null, column)) {
            while (c.moveToNext()) {
                values.add(c.getInt(c.getColumnIndexOrThrow(column)));
            }
        }
        return values.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Device.idle();
    }

    private static void tick(int seconds) {
        // Moves the main looper's clock forward and runs every task due by then, so delayed posts
        // such as the countdown steps fire just as they would over real seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
