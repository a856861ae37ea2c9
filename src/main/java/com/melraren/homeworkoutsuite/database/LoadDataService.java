/*
 * Runs DatabaseAccess.load on a new thread for each start whose action is START_LOADING and posts
 * a LoadFeedback to the default EventBus. The start is then stopped by its id. Subscribers pick
 * the next step from the feedback: use the data, start again, or give up.
 */
package com.melraren.homeworkoutsuite.database;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads the exercise database on a worker thread when started with "start_loading", posts the
 * outcome on the default EventBus, then stops.
 */
public class LoadDataService extends Service {

    private static final String START_LOADING = "start_loading";

    /**
     * RETRY is a transient failure (the database was locked), worth starting again.
     */
    public enum LoadFeedback {
        LOADED,
        RETRY,
        FAILED
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Starts with any other action are ignored; START_NOT_STICKY still applies to them.
        if (START_LOADING.equals(intent.getAction())) {
            new Thread(() -> {
                EventBus.getDefault().post(load());
                // Stopping by start id leaves the service running when a later start is still
                // pending.
                stopSelf(startId);
            }).start();
        }
        return START_NOT_STICKY;
    }

    private LoadFeedback load() {
        try {
            DatabaseAccess.getInstance(this).load();
            return LoadFeedback.LOADED;
        } catch (SQLiteDatabaseLockedException e) {
            return LoadFeedback.RETRY;
        } catch (Exception e) {
            return LoadFeedback.FAILED;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
