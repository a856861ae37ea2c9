/*
 * Drives the Robolectric application the way the system would. Activities are opened from intents
 * the app started and kept with their controllers, and intents passed to startService are
 * delivered to one service instance per class. Both maps are static and are cleared whenever a new
 * test's application appears, so lookups never return an earlier test's objects. idle runs queued
 * main-looper work, and waitFor also sleeps between checks so background threads can post their
 * results.
 */
package com.melraren.homeworkoutsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melraren.homeworkoutsuite.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part under Robolectric: starts the activities and services that the app
 * asked for, as the system would, and waits for the app's background work.
 */
public final class Device {

    /**
     * Keyed by service class name, so a later intent for the same class reaches the instance that
     * already exists, as with a running service.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();
    /**
     * Incremented for each delivered start, so every onStartCommand gets a new start id.
     */
    private static int startId;
    /**
     * The application the maps belong to, compared by identity to notice that a new test has
     * begun.
     */
    private static Context application;

    private Device() {
    }

    /**
     * Delivers every pending startService / startForegroundService to its service, creating it
     * once; a service that stopped itself is destroyed.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        forgetEarlierTests();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // create runs only on the first intent for a class; every intent, including that
                // one, is then passed to startCommand.
                controller = Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        // The commands' posted work runs before the stop check. A service that called stopSelf is
        // destroyed and dropped, so service() returns null for it and the next start builds a new
        // instance.
        idle();
        services.values().removeIf(controller -> {
            boolean stopped = shadowOf(controller.get()).isStoppedBySelf();
            if (stopped) {
                controller.destroy();
            }
            return stopped;
        });
    }

    /**
     * Opens the launcher activity from its launcher intent, as a device would.
     */
    public static HomeActivity openHome() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails unless the manifest makes Home the launcher entry.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        return open(Robolectric.buildActivity(HomeActivity.class, launch));
    }

    /**
     * openHome, then runs the loading service until Home's buttons act.
     */
    public static HomeActivity launchHome() throws Exception {
        HomeActivity home = openHome();
        runStartedServices();
        // Home's buttons get their listeners only after the loading work finishes, so a click
        // listener on the start button is the signal to return.
        waitFor(() -> home.findViewById(R.id.home_start).hasOnClickListeners());
        return home;
    }

    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        // Null when the service was never started in this test, or when it stopped itself and was
        // destroyed.
        return controller == null ? null : type.cast(controller.get());
    }

    /**
     * Opens the activity that `from` last started, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted(Activity from) throws Exception {
        // Taking the intent consumes it, so each started activity is opened once; returns null
        // when nothing is pending.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return open(Robolectric.buildActivity(type, intent));
    }

    private static <T extends Activity> T open(ActivityController<T> controller) {
        forgetEarlierTests();
        // setup takes the activity through create, start, post-create, resume and visible, as a
        // launch would.
        T activity = controller.setup().get();
        activities.put(activity, controller);
        return activity;
    }

    /**
     * The controller of an activity opened here, to stop, restart or destroy it as the system
     * would (e.g. the app going to the background).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) activities.get(activity);
    }

    /**
     * Each test runs in a new application: what an earlier test opened is not this one's.
     */
    private static void forgetEarlierTests() {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            services.clear();
            activities.clear();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while background threads finish.
     */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        // Gives up after 500 rounds of roughly 10 ms each (about five seconds) and fails the test.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the app did not get there in time");
    }
}
