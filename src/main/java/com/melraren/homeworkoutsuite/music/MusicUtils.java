/*
 * Shared constants and static helpers for the music service. They hold intent action strings,
 * notification and PendingIntent request codes, and the Handler message codes. The helpers check
 * storage read permission, start MusicService with a command, build PendingIntents for its
 * notification buttons, and step through a track list with wrap-around.
 */
package com.melraren.homeworkoutsuite.music;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.melraren.homeworkoutsuite.BuildConfig;

public class MusicUtils {

    /**
     * Request code passed to requestPermissions; the activity's permission result callback
     * receives it back.
     */
    public static final int PERMISSION_REQUEST_READ = 21;

    interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 222;
    }

    public interface ACTION {
        /**
         * Each action is prefixed with the build flavor, so the strings differ between flavors.
         * Senders and the service share these constants, so they match.
         */
        String PAUSE_MUSIC = BuildConfig.FLAVOR + "action.pause";
        String RESUME_MUSIC = BuildConfig.FLAVOR + "action.resume";
        String STOP_MUSIC = BuildConfig.FLAVOR + "action.stop";
        String START_MUSIC = BuildConfig.FLAVOR + "action.start";
        String NEXT_ACTION = BuildConfig.FLAVOR + "action.next";
        String PREV_ACTION = BuildConfig.FLAVOR + "action.prev";
    }

    interface REQUEST {
        /**
         * Each notification button gets its own request code for PendingIntent.getService.
         */
        int CODE_PLAY_PAUSE = 25;
        int CODE_NEXT = 23;
        int CODE_CLOSE = 26;
    }

    interface Audio {
        /**
         * Message.what codes dispatched by MusicService.handleMessage.
         */
        int START_AUDIO = 1;
        int STOP_AUDIO = 2;
        int RESUME_AUDIO = 3;
        int PAUSE_AUDIO = 4;
        int PREPARE_AUDIO = 5;
    }

    static boolean is26AndOver() {
        // True on API 26 (Android O) and above, where the service is started with
        // startForegroundService and must post a foreground notification.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static void sendMusicServiceCommand(FragmentActivity fragmentActivity, String command) {
        // START_MUSIC without storage read permission only requests the permission and returns, so
        // the command must be sent again once it is granted. Other commands are sent unchecked.
        if (command.equals(ACTION.START_MUSIC)) {
            boolean isPermissionGranted = MusicUtils.allowReadPermissions(fragmentActivity);
            if (!isPermissionGranted) {
                MusicUtils.requestPermission(fragmentActivity);
                return;
            }
        }
        Intent intent = new Intent(fragmentActivity, MusicService.class);
        intent.setAction(command);
        if (is26AndOver()) {
            fragmentActivity.startForegroundService(intent);
        } else {
            fragmentActivity.startService(intent);
        }
    }

    /**
     * Builds a PendingIntent that delivers the given action to MusicService.onStartCommand when
     * its button is tapped.
     */
    static PendingIntent generateWithAction(String action, Context context, int requestCode) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(action);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    public static boolean allowReadPermissions(Context context) {
        // Below API 23 (M), permissions are granted at install, so this returns true without
        // checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private static void requestPermission(FragmentActivity context) {
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_READ);
    }

    static int generateNext(int currentMusicPosition, int musicListSize) {
        // Advances one position and wraps to 0 after the last. With 3 tracks, 0 gives 1 and 2
        // gives 0. With 1 track it always gives 0.
        return currentMusicPosition < musicListSize - 1 ? currentMusicPosition + 1 : 0;
    }

    static int generatePrev(int currentMusicPosition, int musicListSize) {
        // Steps back one and wraps from 0 to the last index; with 3 tracks, 0 gives 2 and 2 gives
        // 1.
        return currentMusicPosition > 0 ? currentMusicPosition - 1 : musicListSize - 1;
    }

    /**
     * Milliseconds between one track ending and the next starting.
     */
    static final long ONE_SECOND_DELAY = 1000L;
}
