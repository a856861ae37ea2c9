/*
 * Lists the program's days from the sessions DatabaseAccess read into memory, one text per row in
 * row order. Picking a day stores its row index as the current exercise row in Preference and
 * closes the screen, so the caller reads the new day.
 */
package com.melraren.homeworkoutsuite.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.base.BaseActivity;
import com.melraren.homeworkoutsuite.adapter.MenuAdapter;
import com.melraren.homeworkoutsuite.database.DatabaseAccess;
import com.melraren.homeworkoutsuite.model.TableRow;
import com.melraren.homeworkoutsuite.utils.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the days of the program. Picking one makes it the current day and returns.
 */
public class SessionSelectActivity extends BaseActivity implements MenuAdapter.OnItemSelectedListener {

    private final List<String> mDays = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // getSessionsData is null until DatabaseAccess.load has run, so the database must be
        // loaded before this screen opens.
        for (TableRow row : DatabaseAccess.getInstance(this).getSessionsData().getRows()) {
            // Shows the row's session id, so the texts follow the ids as stored.
            mDays.add(getString(R.string.day_number, row.getSessionId()));
        }
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MenuAdapter(mDays, this));
    }

    /**
     * Day texts are distinct, so the text's index is the day's 0-based row.
     */
    @Override
    public void onItemClick(String item) {
        Preference.saveCurrentExerciseRow(mDays.indexOf(item));
        // Returns to the screen that started this one, which then reads the saved row.
        finish();
    }
}
