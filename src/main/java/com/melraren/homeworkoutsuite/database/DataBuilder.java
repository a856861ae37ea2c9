/*
 * Maps the current row of a DataProvider cursor to a Result, a Music or a session id. Each builder
 * reads only the columns it needs, looking each one up by name and throwing if it is missing. The
 * cursor must already sit on a row; the builders never move it.
 */
package com.melraren.homeworkoutsuite.database;

import android.database.Cursor;

import com.melraren.homeworkoutsuite.model.Music;
import com.melraren.homeworkoutsuite.model.Result;
import com.melraren.homeworkoutsuite.provider.DataProvider;

/**
 * Turns the current row of a DataProvider cursor into a model. Columns are found by name, since
 * result queries return either all columns or only DataProvider.RESULT_COLUMNS.
 */
public class DataBuilder {

    public static Result buildResult(int position, Cursor cursor) {
        Result result = new Result();
        // The saved count is used as both target and completed count, so a result row shows what
        // was actually done.
        int count = cursor.getInt(cursor.getColumnIndexOrThrow(DataProvider.RESULT_COUNT));
        result.setName(cursor.getString(cursor.getColumnIndexOrThrow(DataProvider.RESULT_NAME)));
        result.setTarget(count);
        result.setCountCompleted(count);
        result.setComplete(cursor.getString(
                cursor.getColumnIndexOrThrow(DataProvider.RESULT_COMPLETE)));
        result.setExerciseId(cursor.getInt(cursor.getColumnIndexOrThrow(DataProvider.EXERCISE_ID)));
        // The date is read as a long, in milliseconds as RestFragment writes it.
        result.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(DataProvider.RESULT_DATE)));
        return result;
    }

    public static Music buildMusic(int position, Cursor cursor) {
        Music music = new Music();
        // The row id is read from the _DATA_ID column, which is not the same column as SESSION_ID.
        music.setId(cursor.getInt(cursor.getColumnIndexOrThrow(DataProvider._DATA_ID)));
        music.setName(cursor.getString(cursor.getColumnIndexOrThrow(DataProvider.MUSIC_NAME)));
        music.setUri(cursor.getString(cursor.getColumnIndexOrThrow(DataProvider.MUSIC_URI_DATA)));
        return music;
    }

    /**
     * The session_id of a sessions row: the day recorded as completed.
     */
    public static Integer buildSession(int position, Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(DataProvider.SESSION_ID));
    }
}
