/*
 * Exposes three SQLite tables, music, results and sessions, through a content provider, choosing
 * the table by matching the URI path against the table name. The static block registers the three
 * paths with the UriMatcher and builds the music DDL. onCreate opens one writable database that
 * every later insert, query, delete and update call shares. DatabaseHelper creates all three
 * tables on a fresh install and, on upgrade, adds the session table and the extra results columns
 * step by step. Query and insert accept all three URIs, while delete and update accept only
 * results and music and throw for any other.
 */
package com.melraren.homeworkoutsuite.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DataProvider extends ContentProvider {

    static final String PROVIDER_AUTHORITIES = "workout.provider.example";

    static final String MUSIC_TABLE = "music";
    static final String RESULTS_TABLE = "results";
    static final String SESSION_TABLE = "sessions";

    /**
     * Match codes returned by uriMatcher; each switch below dispatches on these, and
     * UriMatcher.NO_MATCH (-1) falls to the default branch.
     */
    static final int MUSIC_CODE = 0;
    static final int RESULTS_CODE = 1;
    static final int SESSION_CODE = 2;

    static final String DATABASE_NAME = "DataProvider";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade for existing databases, so each
     * new version needs a matching oldVersion step there.
     */
    static final int DATABASE_VERSION = 3;

    /**
     * Each URL is the authority plus the bare table name, so only the table path itself matches a
     * code; a URI with an id appended, as insert returns, matches none.
     */
    static final String MUSIC_URL = "content://" + PROVIDER_AUTHORITIES + "/" + MUSIC_TABLE;
    static final String RESULT_URL = "content://" + PROVIDER_AUTHORITIES + "/" + RESULTS_TABLE;
    static final String SESSION_URL = "content://" + PROVIDER_AUTHORITIES + "/" + SESSION_TABLE;

    public static String MUSIC_NAME = "Name";
    public static String MUSIC_URI_DATA = "Uri";
    /**
     * Primary key column of all three tables; clearMusic deletes by it.
     */
    public static final String _DATA_ID = "_id";
    public static final String RESULT_NAME = "name";
    public static final String RESULT_DATE = "date";
    public static final String RESULT_COUNT = "count";
    public static final String RESULT_COMPLETE = "complete";
    public static final String SESSION_ID = "session_id";
    public static final String EXERCISE_ID = "exercise_id";

    static final UriMatcher uriMatcher;
    static final String CREATE_MUSIC_TABLE;
    static final String CREATE_RESULTS_TABLE =
            " CREATE TABLE " + RESULTS_TABLE +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    RESULT_DATE + " NUMERIC, " +
                    RESULT_COUNT + " INTEGER, " +
                    RESULT_NAME + " TEXT, " +
                    RESULT_COMPLETE + " TEXT, " +
                    SESSION_ID + " INTEGER, " +
                    EXERCISE_ID + " INTEGER);";
    static final String CREATE_SESSION_TABLE =
            " CREATE TABLE " + SESSION_TABLE +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    SESSION_ID + " INTEGER);";

    /**
     * Projection for date-filtered result queries; it leaves out _id, whereas an unfiltered query
     * with a null projection returns every column.
     */
    public static final String[] RESULT_COLUMNS = new String[]{
            RESULT_NAME,
            RESULT_DATE,
            RESULT_COUNT,
            RESULT_COMPLETE,
            SESSION_ID,
            EXERCISE_ID
    };

    public static final Uri MUSIC_URI = Uri.parse(MUSIC_URL);
    public static final Uri RESULT_URI = Uri.parse(RESULT_URL);
    public static final Uri SESSION_URI = Uri.parse(SESSION_URL);

    static {
        // With NO_MATCH as the default, the root and any unregistered path return -1, which each
        // switch routes to its IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_AUTHORITIES, MUSIC_TABLE, MUSIC_CODE);
        uriMatcher.addURI(PROVIDER_AUTHORITIES, RESULTS_TABLE, RESULTS_CODE);
        uriMatcher.addURI(PROVIDER_AUTHORITIES, SESSION_TABLE, SESSION_CODE);

        // Assembled when the class loads, from the values MUSIC_NAME and MUSIC_URI_DATA hold at
        // that moment; both columns are declared NOT NULL, so an insert lacking either fails.
        CREATE_MUSIC_TABLE =
                " CREATE TABLE " + MUSIC_TABLE +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + MUSIC_NAME + "  TEXT NOT NULL, " +
                        MUSIC_URI_DATA + " EXT NOT NULL);";
    }

    /**
     * Single writable connection opened in onCreate and reused by every operation; it is never
     * closed in this class.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {

        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // getWritableDatabase runs DatabaseHelper.onCreate or onUpgrade first when the file is new
        // or its version is older than DATABASE_VERSION, so all schema work happens during this
        // call.
        db = dbHelper.getWritableDatabase();
        return db != null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // SQLiteDatabase.insert returns the new rowid, or -1 on failure; only a positive row
        // yields a URI, and anything else breaks out to the SQLException at the end.
        long row = -1;

        switch (uriMatcher.match(uri)){
            case RESULTS_CODE:
                row = db.insert(RESULTS_TABLE, null, values);
                if (row > 0){
                    return ContentUris.withAppendedId(RESULT_URI, row);
                }
                break;

            case MUSIC_CODE:
                row = db.insert(MUSIC_TABLE, null, values);
                if (row > 0){
                    return ContentUris.withAppendedId(MUSIC_URI, row);
                }
                break;

            case SESSION_CODE:
                row = db.insert(SESSION_TABLE, null, values);
                if (row > 0){
                    return ContentUris.withAppendedId(SESSION_URI, row);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The builder only names the table; projection, selection, arguments and sort order pass
        // straight through, and grouping and having are left null.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case RESULTS_CODE:
                builder.setTables(RESULTS_TABLE);
                break;
            case MUSIC_CODE:
                builder.setTables(MUSIC_TABLE);
                break;
            case SESSION_CODE:
                builder.setTables(SESSION_TABLE);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return builder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of deleted rows; a null selection deletes every row in the table,
        // which resetResults uses.
        int count = 0;

        switch (uriMatcher.match(uri)){
            case RESULTS_CODE:
                count = db.delete(RESULTS_TABLE, selection, selectionArgs);
                break;
            case MUSIC_CODE:
                count = db.delete(MUSIC_TABLE, selection, selectionArgs);
                break;
            // The session URI also lands here, so session rows cannot be deleted or updated
            // through this provider.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)){
            case RESULTS_CODE:
                count = db.update(RESULTS_TABLE, values, selection, selectionArgs);
                break;
            case MUSIC_CODE:
                count = db.update(MUSIC_TABLE, values, selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context){
            // The null factory selects the default cursor factory.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh install gets the current schema directly, so onUpgrade never runs for it.
            db.execSQL(CREATE_MUSIC_TABLE);
            db.execSQL(CREATE_RESULTS_TABLE);
            db.execSQL(CREATE_SESSION_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Steps are cumulative: a database at version 1 runs both blocks, creating sessions
            // and then adding the three results columns, while one at version 2 runs only the
            // second block.
            if (oldVersion < 2){
                db.execSQL(CREATE_SESSION_TABLE);
            }

            if (oldVersion < 3){
                // Rows already present get NULL name and complete and session_id -1; on an
                // upgraded database the -1 default also applies to later inserts that omit
                // session_id, unlike a freshly created table, where that column has no default.
                db.execSQL("ALTER TABLE " + RESULTS_TABLE + " ADD COLUMN " +
                        RESULT_NAME + " TEXT DEFAULT NULL");
                db.execSQL("ALTER TABLE " + RESULTS_TABLE + " ADD COLUMN " +
                        RESULT_COMPLETE + " TEXT DEFAULT NULL");
                db.execSQL("ALTER TABLE " + RESULTS_TABLE + " ADD COLUMN " +
                        SESSION_ID + " INTEGER DEFAULT -1");
            }
        }
    }
}
