/*
 * Tests the music playback path. Tracks are added through the menu's music screen, and Home's
 * start button starts MusicService through Device.runStartedServices. The service's notification
 * is then read and driven through its action intents: shown, title and text read it, and act sends
 * one of its actions back to the service, as a tap would. addTracks feeds picked content URIs to
 * the menu as picker results.
 */
package com.melraren.homeworkoutsuite;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melraren.homeworkoutsuite.activity.HomeActivity;
import com.melraren.homeworkoutsuite.activity.MenuActivity;
import com.melraren.homeworkoutsuite.music.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void tracksPlay() {
        // Every source gets a 60-second duration and no preparation delay, so the shadow
        // MediaPlayer can prepare and start any added track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    // Added tracks play from Home start under the notification's controls and the app's visibility.
    @Test
    public void homeStartPlaysAddedTracksControlledByNotificationAndApp() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        HomeActivity home = Device.launchHome();
        addTracks(home, "intro.mp3", "outro.mp3");
        home.findViewById(R.id.home_start).performClick();
        Device.runStartedServices();
        // The first action reads Pause while playing and Play while paused, so Pause means the
        // service is playing.
        Device.waitFor(() -> shown() != null && "Pause".equals(title()));
        String first = text();
        assertTrue(first, first.equals("intro.mp3") || first.equals("outro.mp3"));
        // Action 0 toggles between play and pause. Action 1 moves to the other track, and with two
        // tracks a second press returns to the first. Action 2 stops the service and removes the
        // notification.
        act(0);
        assertEquals("Play", title());
        act(0);
        assertEquals("Pause", title());
        act(1);
        assertNotEquals(first, text());
        act(1);
        assertEquals(first, text());
        // Home going to the background pauses playback, and coming back resumes it, without any
        // use of the notification's buttons.
        Device.controller(home).pause().stop();
        assertEquals("Play", title());
        Device.controller(home).restart().resume();
        assertEquals("Pause", title());
        act(2);
        assertNull(Device.service(MusicService.class));
        assertNull(shown());
        home.findViewById(R.id.home_start).performClick();
        Device.runStartedServices();
        Device.waitFor(() -> shown() != null);
        // Destroying Home ends the service as well; runStartedServices delivers what that sent and
        // destroys the service once it has stopped itself.
        Device.controller(home).pause().stop().destroy();
        Device.runStartedServices();
        assertNull(Device.service(MusicService.class));
        assertNull(shown());
    }

    // Start asks for storage access only with music on, plays only once granted, and stops with no tracks.
    @Test
    public void musicStartNeedsMusicOnAndPermissionAndStopsWithoutTracks() throws Exception {
        HomeActivity home = Device.launchHome();
        // With music off, the start button neither asks for storage access nor starts a service.
        home.findViewById(R.id.home_start).performClick();
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertNull(shadowOf(app).getNextStartedService());
        // Turns music on without adding any track, for the permission steps below.
        addTracks(home);
        home.findViewById(R.id.home_start).performClick();
        assertEquals(21, shadowOf(home).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(READ_EXTERNAL_STORAGE, asked[0]);
        assertNull(shadowOf(app).getNextStartedService());
        // On denial, a toast says the permission is needed and still nothing is started.
        home.onRequestPermissionsResult(21, asked, new int[]{PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_storage_needed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(21, asked, new int[]{PERMISSION_GRANTED});
        assertEquals("fatLossaction.start", shadowOf(app).peekNextStartedService().getAction());
        Device.runStartedServices();
        // With no tracks the service stops itself. The wait ends once it has done so or is already
        // gone, and the next runStartedServices destroys it.
        Device.waitFor(() -> Device.service(MusicService.class) == null
                || shadowOf(Device.service(MusicService.class)).isStoppedBySelf());
        Device.runStartedServices();
        assertNull(Device.service(MusicService.class));
        assertNull(shown());
        Device.controller(home).pause().stop().destroy();
        Device.runStartedServices();
    }

    /**
     * Turns music on in the menu's music screen, found by its row text rather than its position,
     * and adds each name as a picked audio URI. The menu is destroyed at the end.
     */
    private void addTracks(HomeActivity home, String... names) throws Exception {
        home.findViewById(R.id.home_settings).performClick();
        MenuActivity menu = Device.openStarted(home);
        row(menu.findViewById(R.id.recyclerView), app.getString(R.string.music)).performClick();
        Device.idle();
        menu.findViewById(R.id.music_switch).performClick();
        for (String name : names) {
            menu.findViewById(R.id.music_add).performClick();
            Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // Answers the GET_CONTENT request as a picker would, then waits until a list row shows
            // exactly the name, which is the URI's last segment.
            shadowOf(menu).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media.picker/audio/" + name)));
            Device.waitFor(() -> row(menu.findViewById(R.id.music_list), name) != null);
        }
        Device.controller(menu).pause().stop().destroy();
    }

    /**
     * Returns the first direct child whose text equals the given text. Every child is cast to
     * TextView, and only rows that are laid out are searched.
     */
    private static View row(View list, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            if (text.equals(((TextView) row).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private Notification shown() {
        // Null until the service posts its notification, and null again after the notification is
        // removed.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(222);
    }

    private String title() {
        return shown().actions[0].title.toString();
    }

    private String text() {
        return shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void act(int action) throws Exception {
        app.startService(shadowOf(shown().actions[action].actionIntent).getSavedIntent());
        Device.runStartedServices();
    }
}
