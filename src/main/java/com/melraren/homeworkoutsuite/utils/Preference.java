/*
 * Gives static access to one private SharedPreferences file. Each setter writes its key with
 * apply, which updates the in-memory values at once and saves to disk in the background, so a get
 * right after a set sees the new value. Every method reads the preferences field, so none may run
 * before init.
 */
package com.melraren.homeworkoutsuite.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and progress, in SharedPreferences. init runs once, from the Application.
 */
public class Preference {

    private static final String NAME = "workout_preferences";
    private static final String CURRENT_ROW = "current_exercise_row";
    private static final String SESSION_TIMESTAMP = "session_timestamp";
    private static final String COUNT_DOWN = "count_down";
    private static final String MUSIC_ENABLED = "music_enabled";
    private static final String REMINDER_RESCHEDULE = "reminder_reschedule";
    private static final String USER_ENJOYING = "user_enjoying";
    private static final String REMINDER_ENABLED = "reminder_enabled";
    private static final String REMINDER_HOUR = "reminder_hour";
    private static final String REMINDER_MINUTE = "reminder_minute";
    private static final String SUBSCRIBED = "subscribed";

    public static final int DEFAULT_COUNT_DOWN = 30;

    /**
     * Null until init runs; any accessor called earlier throws a NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The 0-based index of the current day.
     */
    public static void saveCurrentExerciseRow(int row) {
        // Stored as given; nothing here checks it against the number of days.
        preferences.edit().putInt(CURRENT_ROW, row).apply();
    }

    public static int getCurrentExerciseRow() {
        // 0 when unset, so a new user starts on the first day.
        return preferences.getInt(CURRENT_ROW, 0);
    }

    public static void addSessionTimestamp(long time) {
        // Uses a single key, so each call overwrites the previous time.
        preferences.edit().putLong(SESSION_TIMESTAMP, time).apply();
    }

    /**
     * Seconds of an exercise's countdown, set by the difficulty setting.
     */
    public static int getCountDown() {
        // Falls back to 30 seconds until the difficulty setting stores a value.
        return preferences.getInt(COUNT_DOWN, DEFAULT_COUNT_DOWN);
    }

    public static void setCountDown(int seconds) {
        preferences.edit().putInt(COUNT_DOWN, seconds).apply();
    }

    public static boolean getMusicEnabled() {
        return preferences.getBoolean(MUSIC_ENABLED, false);
    }

    public static void setMusicEnabled(boolean enabled) {
        preferences.edit().putBoolean(MUSIC_ENABLED, enabled).apply();
    }

    public static boolean shouldRescheduleReminder() {
        // True until makeReminderRescheduled stores false.
        return preferences.getBoolean(REMINDER_RESCHEDULE, true);
    }

    public static void makeReminderRescheduled() {
        preferences.edit().putBoolean(REMINDER_RESCHEDULE, false).apply();
    }

    public static boolean isUserEnjoying() {
        return preferences.getBoolean(USER_ENJOYING, false);
    }

    public static void setUserEnjoying(boolean enjoying) {
        preferences.edit().putBoolean(USER_ENJOYING, enjoying).apply();
    }

    public static boolean isReminderEnabled() {
        return preferences.getBoolean(REMINDER_ENABLED, false);
    }

    public static void setReminderEnabled(boolean enabled) {
        preferences.edit().putBoolean(REMINDER_ENABLED, enabled).apply();
    }

    public static int getReminderHour() {
        // With no stored value the reminder time is 18:00.
        return preferences.getInt(REMINDER_HOUR, 18);
    }

    public static int getReminderMinute() {
        return preferences.getInt(REMINDER_MINUTE, 0);
    }

    public static void setReminderTime(int hour, int minute) {
        // Both keys go in one edit, so they are saved together.
        preferences.edit().putInt(REMINDER_HOUR, hour).putInt(REMINDER_MINUTE, minute).apply();
    }

    /**
     * Whether the store reported an active subscription. Only the purchase code writes it.
     */
    public static boolean isSubscribed() {
        // Defaults to false, so without a stored true only AccessUtil's free days are open.
        return preferences.getBoolean(SUBSCRIBED, false);
    }

    public static void setSubscribed(boolean subscribed) {
        preferences.edit().putBoolean(SUBSCRIBED, subscribed).apply();
    }
}
