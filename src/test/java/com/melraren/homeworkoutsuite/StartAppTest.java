/*
 * Drives the app from launch to its first exercise screen. The home activity is opened through the
 * Device helpers, and its start button must do nothing until the started services have run and a
 * click listener is set. The test then checks the notification channels, the visible texts, a PNG
 * of the loaded home screen and the intent that start sends.
 */
package com.melraren.homeworkoutsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melraren.homeworkoutsuite.activity.ExerciseActivity;
import com.melraren.homeworkoutsuite.activity.HomeActivity;
import com.melraren.homeworkoutsuite.database.DatabaseAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: opens the launcher activity as a device would, lets
 * the initial data load, prints what the home screen shows and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartAppTest {

    @Test
    public void launcherOpensHomeWhoseButtonsActOnceDataIsLoaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity home = Device.openHome();

        // before loading, the buttons do nothing
        home.findViewById(R.id.home_start).performClick();
        // getNextStartedActivity gives null when no intent was sent, so this shows that the early
        // click was ignored.
        assertNull(shadowOf(home).getNextStartedActivity());

        Device.runStartedServices();
        // The start button's listener marks the end of loading, so waiting on it instead of a
        // fixed delay keeps the later click from landing too early.
        Device.waitFor(() -> home.findViewById(R.id.home_start).hasOnClickListeners());

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // getNotificationChannel gives null for an id that was never created, so both channels
        // must exist once loading is done.
        assertNotNull(manager.getNotificationChannel("com.example.workoutapp.music.channel"));
        assertNotNull(manager.getNotificationChannel("example.fitnessmaker.fiveMinFatLoss.reminder.channel"));

        System.out.println("Home screen shows:");
        printTexts(home.getWindow().getDecorView());
        // The path is relative to the working directory, so without a target folder
        // FileOutputStream throws and the test fails here.
        saveScreenshot(home.getWindow().getDecorView(), new File("target/home-screen.png"));

        home.findViewById(R.id.home_start).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(DatabaseAccess.getInstance(app).getSessionsData().getRows().isEmpty());
        assertTrue(new File("target/home-screen.png").length() > 0);
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views return before the recursion, so their whole subtree is left out
        // of the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getId() == R.id.home_title) {
            System.out.println("  [title image]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void saveScreenshot(View view, File file) throws Exception {
        // createBitmap throws for a zero width or height, so the view must already be laid out at
        // the size the qualifiers give.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
