/*
 * Builds the exercise database from a bundled SQL script on first use, then reads the exercises
 * and sessions tables into memory and closes it. load is synchronized and returns at once when the
 * data is already there, so repeated or concurrent calls from LoadDataService do the work once.
 * The getters only return what load stored, so they give null before a load has succeeded. The one
 * instance holds the application context, so it never keeps an activity alive.
 */
package com.melraren.homeworkoutsuite.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melraren.homeworkoutsuite.model.Exercise;
import com.melraren.homeworkoutsuite.model.Table;
import com.melraren.homeworkoutsuite.model.TableRow;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The exercise database: built once from the SQL script in assets, then read into memory by
 * load, which LoadDataService runs off the main thread. The getters serve what load read.
 */
public class DatabaseAccess {

    private static final String DATABASE_NAME = "exercises.db";
    private static final String SCRIPT = "database/exercises.sql";

    private static DatabaseAccess instance;

    private final Context context;
    /**
     * Volatile so that writes made by load on the worker thread are seen by the main-thread
     * getters without locking.
     */
    private volatile Table sessions;
    private volatile List<Exercise> exercises;

    private DatabaseAccess(Context context) {
        this.context = context;
    }

    public static synchronized DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True once load has read the sessions and exercises.
     */
    public boolean isAvailable() {
        // sessions is written after exercises, so a non-null sessions means exercises is set too.
        return sessions != null;
    }

    public Table getSessionsData() {
        return sessions;
    }

    public List<Exercise> getExerciseData() {
        return exercises;
    }

    /**
     * Creates the database from the script on first use (version 0), then reads both tables. A
     * failed script rolls back, leaving version 0, so the next load runs it again.
     */
    public synchronized void load() throws IOException {
        // Checked inside the lock, so a second caller waiting on the lock returns without reading
        // again.
        if (isAvailable()) {
            return;
        }
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        try {
            // Version 0 means the script never completed, because setVersion(1) only commits along
            // with the script.
            if (db.getVersion() == 0) {
                runScript(db);
            }
            exercises = readExercises(db);
            // Must stay last, because isAvailable keys on sessions.
            sessions = readSessions(db);
        } finally {
            // Only the in-memory copies are kept; the database is opened again only by a later
            // load.
            db.close();
        }
    }

    private void runScript(SQLiteDatabase db) throws IOException {
        try (InputStream in = context.getAssets().open(SCRIPT)) {
            // Statements end with ';', so text values in the script must not hold one.
            Scanner statements = new Scanner(in, "UTF-8").useDelimiter("\\s*;\\s*");
            db.beginTransaction();
            try {
                while (statements.hasNext()) {
                    db.execSQL(statements.next());
                }
                // Set inside the transaction, so it rolls back with the statements if any of them
                // throws.
                db.setVersion(1);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private static List<Exercise> readExercises(SQLiteDatabase db) {
        List<Exercise> result = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT _id, name, description, unit, target, pictures"
                + " FROM exercises ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                result.add(new Exercise(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getInt(4),
                        new ArrayList<>(Arrays.asList(cursor.getString(5).split(",")))));
            }
        }
        return result;
    }

    private static Table readSessions(SQLiteDatabase db) {
        Table table = new Table();
        try (Cursor cursor = db.rawQuery("SELECT _id, exercise_ids FROM sessions ORDER BY _id",
                null)) {
            while (cursor.moveToNext()) {
                List<Integer> ids = new ArrayList<>();
                for (String id : cursor.getString(1).split(",")) {
                    // Ids must be bare comma-separated numbers such as "3,5,7"; "3, 5" throws
                    // NumberFormatException, which LoadDataService reports as FAILED.
                    ids.add(Integer.valueOf(id));
                }
                // Each row keeps its session id with its exercise ids, in the order they are
                // stored.
                table.getRows().add(new TableRow(cursor.getInt(0), ids));
            }
        }
        return table;
    }
}
