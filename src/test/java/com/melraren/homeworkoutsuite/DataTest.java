/*
 * Robolectric tests of the data layer. Two tests go through the content resolver to DataProvider
 * by way of ProviderRequestHelper, whose work finishes on background threads, so each result is
 * awaited with Device.waitFor before asserting. One test calls ExerciseUtils.defineExercises
 * directly on hand-built lists. The private helpers count a table's rows with a bare query and
 * build minimal Exercise and Result objects.
 */
package com.melraren.homeworkoutsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.melraren.homeworkoutsuite.model.Exercise;
import com.melraren.homeworkoutsuite.model.Music;
import com.melraren.homeworkoutsuite.model.Result;
import com.melraren.homeworkoutsuite.model.TableRow;
import com.melraren.homeworkoutsuite.provider.DataProvider;
import com.melraren.homeworkoutsuite.provider.ProviderRequestHelper;
import com.melraren.homeworkoutsuite.utils.ExerciseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * Resolver of the application Robolectric sets up for this test; DataProvider is only reached
     * through it.
     */
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    // Sessions and music round-trip through DataProvider, and music can be cleared.
    @Test
    public void sessionsAndMusicRoundTrip() throws Exception {
        ProviderRequestHelper.insertSession(cr, 3);
        ProviderRequestHelper.insertSession(cr, 5);
        // Inserts complete off the main thread, so the row count is polled rather than read at
        // once; 2 holds only after both inserts have landed.
        Device.waitFor(() -> rows(DataProvider.SESSION_URI) == 2);
        List<Integer> sessions = new ArrayList<>();
        // The sessions are sorted before comparing, so the test does not depend on the order the
        // query returns them in.
        ProviderRequestHelper.loadSessions(sessions::addAll, cr);
        Device.waitFor(() -> !sessions.isEmpty());
        assertEquals(List.of(3, 5), sessions.stream().sorted().toList());

        List<Music> got = new ArrayList<>();
        ProviderRequestHelper.MusicCallback cb = new ProviderRequestHelper.MusicCallback() {
            public void onQueryData(List<Music> d) { got.addAll(d); }
            public void onDataInsert(Music m) { got.add(m); }
        };
        // One callback receives both the inserted Music and then the loaded list, so got ends with
        // two entries: the insert's and the single stored row. Both must carry the same id, name
        // and uri.
        ProviderRequestHelper.insertMusic(cb, cr, "Song", "content://media/1");
        Device.waitFor(() -> got.size() == 1);
        ProviderRequestHelper.loadMusic(cb, cr);
        Device.waitFor(() -> got.size() == 2);
        assertTrue(got.get(0).getId() > 0);
        for (Music m : got) {
            assertEquals(got.get(0).getId() + "Song@content://media/1", m.getId() + m.getName() + "@" + m.getUri());
        }
        // Clearing by the stored id must leave the music table empty.
        ProviderRequestHelper.clearMusic(cr, got.get(0).getId());
        Device.waitFor(() -> rows(DataProvider.MUSIC_URI) == 0);
    }

    // The preview's counts: each copy takes its latest result's count, in the session's order.
    @Test
    public void defineExercisesTakesLatestCountOnCopies() {
        // Exercise 1 has three results. The latest date is 300 with count 7, which is neither the
        // last in the list (200, count 9) nor the highest count.
        var db = List.of(ex(1, 10), ex(2, 20), ex(3, 30));
        var results = List.of(res(1, 100, 5), res(1, 300, 7), res(1, 200, 9), res(3, 400, 1));
        // The session lists exercise ids 2 then 1. Exercise 2 has no result, so it keeps its
        // database count 20, while exercise 1 takes 7, giving "2:20" and "1:7" in session order.
        var day = ExerciseUtils.defineExercises(db, new TableRow(1, List.of(2, 1)), results);
        assertEquals(List.of("2:20", "1:7"), day.stream().map(e -> e.getExerciseId() + ":" + e.getTarget()).toList());
        // Changing a returned exercise must not reach the database list, so the entries must be
        // copies and not the same objects.
        day.get(1).setTarget(99);
        assertEquals(10, db.get(0).getTarget());
    }

    // The provider serves only its three bare table URIs, and sessions can't be deleted.
    @Test
    public void providerRejectsUnknownUris() {
        // Any path besides the three table URIs is refused with IllegalArgumentException, and so
        // is a table URI with a row id appended or a delete on the session table.
        Uri other = Uri.parse("content://workout.provider.example/other");
        Uri row = ContentUris.withAppendedId(DataProvider.RESULT_URI, 1);
        assertThrows(IllegalArgumentException.class, () -> cr.insert(other, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> cr.query(row, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> cr.delete(row, null, null));
        assertThrows(IllegalArgumentException.class, () -> cr.delete(DataProvider.SESSION_URI, null, null));
    }

    /**
     * Counts every row of a table; try-with-resources closes the cursor.
     */
    private int rows(Uri uri) {
        try (Cursor c = cr.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Builds an exercise whose target is count; its other fields do not matter to these tests.
     */
    private static Exercise ex(int id, int count) {
        return new Exercise(id, "e" + id, "", "reps", count, new ArrayList<>());
    }

    /**
     * A result for one exercise at the given date, with the count stored as its target, which is
     * the field defineExercises reads.
     */
    private static Result res(int id, long date, int count) {
        Result r = new Result();
        r.setExerciseId(id);
        r.setDate(date);
        r.setTarget(count);
        return r;
    }
}
