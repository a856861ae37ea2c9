/*
 * Checks the results screen against rows inserted straight into the provider. The list must show
 * them newest first, each range button must narrow it by date and set the title, and reset must
 * confirm with a dialog before emptying both the list and the table. The helpers build each row's
 * expected text and read the shown rows in the same name|count|date| form, so a whole list is
 * compared with one equals.
 */
package com.melraren.homeworkoutsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.homeworkoutsuite.activity.ResultsActivity;
import com.melraren.homeworkoutsuite.provider.DataProvider;
import com.melraren.homeworkoutsuite.provider.ProviderRequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class ResultsTest {

    // Home "results" lists each range newest first, and reset asks, then empties list and table.
    @Test
    public void resultsListRangesNewestFirstAndResetEmptiesThem() throws Exception {
        var home = Device.launchHome();
        ContentResolver cr = home.getContentResolver();
        long now = System.currentTimeMillis(), day = 86_400_000L;
        // Dates 40, 0 and 10 days back, inserted out of order so that the sorting is exercised. 40
        // days falls outside a month, and 10 days falls outside seven days.
        long[] dates = {now - 40 * day, now, now - 10 * day};
        String[] names = {"Old", "New", "Mid"};
        for (int i = 0; i < 3; i++) {
            // Counts are 10, 11 and 12 for Old, New and Mid, and each insert is awaited before the
            // next one.
            ProviderRequestHelper.insertResult(cr, i + 1, 1, 10 + i, "reps", names[i], dates[i]);
            int n = i + 1;
            // n is copied to an effectively final local because the lambda cannot capture the loop
            // variable i.
            Device.waitFor(() -> rows(cr) == n);
        }
        String nw = row("New", 11, dates[1]), mid = row("Mid", 12, dates[2]), all = nw + mid + row("Old", 10, dates[0]);

        home.findViewById(R.id.home_results).performClick();
        ResultsActivity results = Device.openStarted(home);
        RecyclerView list = results.findViewById(R.id.results_list);
        TextView title = results.findViewById(R.id.results_title);
        Device.waitFor(() -> shown(list).equals(all));
        assertEquals("Total", title.getText().toString());
        Object[][] ranges = {{R.id.results_seven, "Past 7 days", nw}, {R.id.results_month, "Past month", nw + mid},
                {R.id.results_total, "Total", all}};
        for (Object[] r : ranges) {
            results.findViewById((int) r[0]).performClick();
            Device.waitFor(() -> shown(list).equals(r[2]));
            assertEquals(r[1], title.getText().toString());
        }

        results.findViewById(R.id.results_reset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is only showing, nothing has been deleted yet.
        assertEquals(3, rows(cr));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> list.getAdapter().getItemCount() == 0 && rows(cr) == 0);
    }

    private static int rows(ContentResolver cr) {
        try (Cursor c = cr.query(DataProvider.RESULT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static String row(String name, int count, long date) {
        // Uses the medium date and short time format in the default locale, matching what the row
        // is expected to display.
        return name + "|" + count + " reps|" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(date)) + "|";
    }

    private static String shown(RecyclerView list) {
        String s = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.exercise_row_name, R.id.exercise_row_count, R.id.exercise_row_info}) {
                s += ((TextView) list.getChildAt(i).findViewById(id)).getText() + "|";
            }
        }
        return s;
    }
}
