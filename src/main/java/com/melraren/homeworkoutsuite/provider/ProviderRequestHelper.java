/*
 * Wraps every resolver call to DataProvider in an AsyncTask on the shared thread-pool executor, so
 * database work runs off the main thread and callers receive rows through callbacks invoked from
 * onPostExecute. Inserts of results and sessions are fire-and-forget, while the music insert and
 * the three loaders turn provider rows into model objects via DataBuilder and hand them back
 * through the nested callback interfaces. Each call starts its own task on the pool, so separate
 * calls can run concurrently and finish in any order; an insert issued just before a load is not
 * guaranteed to be visible to it. Loaded results arrive sorted newest first.
 */
package com.melraren.homeworkoutsuite.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.melraren.homeworkoutsuite.database.DataBuilder;
import com.melraren.homeworkoutsuite.model.Music;
import com.melraren.homeworkoutsuite.model.Result;
import com.melraren.homeworkoutsuite.model.Result.OnResetData;
import com.melraren.homeworkoutsuite.model.Result.ResultType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProviderRequestHelper {

    /**
     * No callback is taken, so the caller learns neither the new row id nor whether the insert
     * succeeded; date is stored as a number that loadResults compares against its cutoff.
     */
    public static void insertResult(final ContentResolver contentResolver,
                                    final int exerciseId, final int sessionId, final int count,
                                    final String complete, final String name,
                                    final long date){

        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {

                ContentValues values = new ContentValues();
                values.put(DataProvider.RESULT_NAME, name);
                values.put(DataProvider.EXERCISE_ID, exerciseId);
                values.put(DataProvider.SESSION_ID, sessionId);
                values.put(DataProvider.RESULT_COMPLETE, complete);
                values.put(DataProvider.RESULT_COUNT, count);
                values.put(DataProvider.RESULT_DATE, date);
                contentResolver.insert(DataProvider.RESULT_URI, values);

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores only the session number; the row's own _id is generated by the table and not
     * returned.
     */
    public static void insertSession(final ContentResolver contentResolver,
                                     final int sessionId){

        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {

                ContentValues sessionValue = new ContentValues();
                sessionValue.put(DataProvider.SESSION_ID, sessionId);
                contentResolver.insert(DataProvider.SESSION_URI, sessionValue);

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadResults(final ContentResolver contentResolver,
                                   final ResultsCallback callback,
                                   final ResultType resultType){
        // Window length in milliseconds: SEVEN uses one week (604,800,000) and MONTH thirty days
        // (2,592,000,000); any other type leaves 0, and TOTAL skips the date filter altogether.
        long range = 0;
        switch (resultType){
            case SEVEN:
                range = DateUtils.WEEK_IN_MILLIS;
                break;
            case MONTH:
                range = DateUtils.DAY_IN_MILLIS * 30;
                break;
        }
        // The cutoff is fixed when loadResults is called, not when the task runs; for SEVEN at a
        // current time of 1,000,000,000,000 it is 999,395,200,000, and only rows with a later date
        // are returned.
        final String[] cutoffArgs = new String[]{String.valueOf(
                System.currentTimeMillis() - range)
        };

        new AsyncTask<Void, Void, List<Result>>(){
            @Override
            protected List<Result> doInBackground(Void... params) {
                List<Result> results = new ArrayList<>();

                Cursor cursor = null;
                try{

                    if (resultType == ResultType.TOTAL){
                        cursor = contentResolver.query(DataProvider.RESULT_URI,
                                null,
                                null,
                                null,
                                null);
                    }else{
                        // The argument is bound as text, but because the date column has NUMERIC
                        // affinity SQLite converts it before comparing, so the test is numeric.
                        cursor = contentResolver.query(DataProvider.RESULT_URI,
                                DataProvider.RESULT_COLUMNS,
                                DataProvider.RESULT_DATE + " > ?",
                                cutoffArgs,
                                null);
                    }

                    if (cursor != null){
                        while (cursor.moveToNext()) {
                            // The cursor position is passed along with the cursor, and results are
                            // built in cursor order before sorting.
                            results.add(DataBuilder.buildResult(cursor.getPosition(),
                                    cursor));
                        }
                        // ResultSorter puts the largest date first, so the list runs newest to
                        // oldest whatever order the provider returned.
                        Collections.sort(results, new ResultSorter());
                    }

                }catch (SQLiteException ex){
                    // on a failed query, return whatever was read so far
                }finally{
                    // Closing in finally releases the cursor whether the loop ends normally or
                    // through the caught exception.
                    if (cursor != null){
                        cursor.close();
                    }
                }
                return results;
            }

            @Override
            protected void onPostExecute(List<Result> data) {
                super.onPostExecute(data);
                // onPostExecute runs on the main thread, so the callback may touch the UI; a null
                // callback simply discards the list.
                if (callback != null){
                    callback.onQueryData(data);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void resetResults(final OnResetData callback,
                                    final ContentResolver contentResolver){

        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // Null selection and arguments delete every results row; music and session rows
                // are untouched.
                contentResolver.delete(DataProvider.RESULT_URI, null, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void ignore) {
                super.onPostExecute(ignore);
                if (callback != null){
                    // Fires only after the delete has returned, and passes no deleted-row count.
                    callback.onDone(false);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void insertMusic(final MusicCallback callback, final ContentResolver contentResolver,
                                   final String name, final String uri){

        // Name and uri travel as execute arguments, so strings[0] is the name and strings[1] the
        // uri, matching the order passed at the end of this call.
        new AsyncTask<String, Void, Music>(){
            @Override
            protected Music doInBackground(String... strings) {
                ContentValues values = new ContentValues();
                values.put(DataProvider.MUSIC_NAME, strings[0]);
                values.put(DataProvider.MUSIC_URI_DATA, strings[1]);
                Uri returnUri = contentResolver.insert(DataProvider.MUSIC_URI, values);

                // The id is recovered from the returned URI rather than by a query; it is -1 if
                // the last path segment is not a number.
                int id = handleInsert(returnUri);

                // Built from the inputs, not read back from the table, so it matches the stored
                // row only when the insert succeeded.
                Music music = new Music();
                music.setId(id);
                music.setName(strings[0]);
                music.setUri(strings[1]);

                return music;
            }

            @Override
            protected void onPostExecute(Music music) {
                super.onPostExecute(music);
                if (callback != null){
                    callback.onDataInsert(music);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name, uri);
    }

    private static int handleInsert(Uri uri){
        int lastSlash = uri.getPath().lastIndexOf("/");
        String idStr = uri.getPath().substring(lastSlash + 1);
        try{
            return Integer.parseInt(idStr);
        }catch (NumberFormatException nfe){
            return -1;
        }
    }

    public static void clearMusic(final ContentResolver contentResolver,
                                  int id){
        // The id travels as the sole execute argument and is bound as a string in the _id
        // comparison, so only the row with that id is deleted.
        new AsyncTask<Integer, Void, Void>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Integer... integers) {
                try{
                    contentResolver.delete(DataProvider.MUSIC_URI,
                            DataProvider._DATA_ID + "= ?",
                            new String[]{String.valueOf(integers[0])});
                }catch (Exception ex){
                    // Failures are printed and dropped; no callback reports whether a row was
                    // removed.
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void ignore) {
                super.onPostExecute(ignore);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
    }

    public static void loadMusic(final MusicCallback callback,
                                 final ContentResolver contentResolver){
        // The list is created on the caller's thread, filled in doInBackground and read in
        // onPostExecute; AsyncTask orders these steps, and no other synchronization is used.
        final List<Music> result = new ArrayList<>();
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                Cursor cursor = null;

                // Unlike loadResults, no SQLiteException is caught here; the finally only closes a
                // cursor that was opened.
                try {
                    // A null projection returns every column of the music table.
                    cursor = contentResolver.query(DataProvider.MUSIC_URI,
                            null,
                            null,
                            null,
                            null);
                    if (cursor != null){
                        while (cursor.moveToNext()) {
                            result.add(DataBuilder.buildMusic(cursor.getPosition(),
                                    cursor));
                        }
                    }

                }finally{
                    if (cursor != null){
                        cursor.close();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void ignore) {
                super.onPostExecute(ignore);
                if (callback != null){
                    callback.onQueryData(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadSessions(final SessionsCallback callback,
                                    final ContentResolver contentResolver){
        final List<Integer> result = new ArrayList<>();
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                Cursor cursor = null;

                try{
                    cursor = contentResolver.query(DataProvider.SESSION_URI,
                            null,
                            null,
                            null,
                            null);
                    if (cursor != null){
                        while (cursor.moveToNext()){
                            // Each session row becomes one Integer in cursor order, with no
                            // sorting.
                            result.add(DataBuilder.buildSession(cursor.getPosition(), cursor));
                        }
                    }
                }finally {
                    if (cursor != null){
                        cursor.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void ignore) {
                super.onPostExecute(ignore);
                if (callback != null){
                    callback.onQueryData(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Called with the full list, on the main thread, once per loadResults request.
     */
    public interface ResultsCallback {
        void onQueryData(List<Result> results);
    }

    /**
     * loadMusic calls onQueryData and insertMusic calls onDataInsert, so one implementation can
     * serve both.
     */
    public interface MusicCallback {
        void onQueryData(List<Music> data);
        void onDataInsert(Music music);
    }

    public interface SessionsCallback {
        void onQueryData(List<Integer> data);
    }

    private static class ResultSorter implements Comparator<Result>{

        @Override
        public int compare(Result lhs, Result rhs) {

            // Descending by date: a later lhs returns -1 and sorts first, and equal dates return 0
            // and keep their relative order, since Collections.sort is stable.
            return lhs.getDate() > rhs.getDate() ? -1 : (
                    lhs.getDate() == rhs.getDate() ? 0 : 1);
        }
    }
}
