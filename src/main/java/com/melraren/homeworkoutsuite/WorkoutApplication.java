/*
 * Initializes the app-wide static helpers once per process, in Application.onCreate, before any
 * activity or service of the app runs.
 */
package com.melraren.homeworkoutsuite;

import android.app.Application;

import com.melraren.homeworkoutsuite.utils.Preference;
import com.sjl.foreground.Foreground;

/**
 * One-time setup for the static helpers: Preference, and Foreground, which watches the app's
 * activities start and stop for MusicService.
 */
public class WorkoutApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Preference.init(this);
        Foreground.init(this);
    }
}
