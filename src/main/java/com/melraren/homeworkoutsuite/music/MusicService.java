/*
 * Plays the tracks returned by ProviderRequestHelper in a foreground service whose notification
 * offers pause or resume, next and close buttons. Commands arrive as intent actions in
 * onStartCommand and are turned into Handler messages, which handleMessage dispatches on the main
 * thread's looper. A start command creates the MediaPlayer and asks ProviderRequestHelper to load
 * the tracks. Its onQueryData callback fills musicList, posts the notification and plays a random
 * track. Each finished track advances to the next one after a one-second delay, and app foreground
 * or background changes resume or pause playback while music is enabled in Preference.
 */
package com.melraren.homeworkoutsuite.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.model.Music;
import com.melraren.homeworkoutsuite.provider.ProviderRequestHelper;
import com.melraren.homeworkoutsuite.utils.Preference;
import com.sjl.foreground.Foreground;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, ProviderRequestHelper.MusicCallback, Handler.Callback {

    private Handler uiHandler;

    private MediaPlayer musicPlayer;

    /**
     * Filled only by onQueryData, which replaces the whole list each time; startMedia indexes into
     * it with currentMusicPosition.
     */
    private List<Music> musicList = new ArrayList<>();

    /**
     * Index into musicList of the current track. NEXT moves it on with wrap-around through
     * MusicUtils.generateNext, and RANDOM replaces it.
     */
    private int currentMusicPosition = 0;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * The same Action object is added to the builder, so updateNotificationState edits its fields
     * in place and rebuilds the notification to swap between pause and play.
     */
    private NotificationCompat.Action playPauseAction;

    private Foreground.Binding stateListenerBinder;

    /**
     * Guards START_MUSIC so that a second start while this instance is running does not reload the
     * list; onDestroy clears it.
     */
    private AtomicBoolean isAlreadyInUse = new AtomicBoolean(false);

    /**
     * Selects how startMedia picks the next index.
     */
    private enum MusicState {
        NEXT,
        RANDOM
    }

    /**
     * Pauses playback when the app goes to the background and resumes it when the app returns, but
     * only while music is enabled in Preference.
     */
    private Foreground.Listener stateListener = new Foreground.Listener() {
        @Override
        public void onBecameForeground() {
            if (Preference.getMusicEnabled()){
                resumeMusic();
            }
        }

        @Override
        public void onBecameBackground() {
            if (Preference.getMusicEnabled()) {
                pauseMusic();
            }
        }
    };

    public void onCreate() {
        super.onCreate();

        // The binding is kept so that onDestroy can unbind the listener.
        stateListenerBinder = Foreground.get().addListener(stateListener);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Starts as a pause button because the notification first appears just as playback begins.
        playPauseAction = new NotificationCompat.Action(R.drawable.notification_pause_icon,
                getString(R.string.music_pause), MusicUtils.generateWithAction(MusicUtils.ACTION.PAUSE_MUSIC, getApplicationContext(), MusicUtils.REQUEST.CODE_PLAY_PAUSE));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onQueryData(List<Music> music) {
        // If the loader found no tracks, the service stops instead of playing, so startMedia never
        // picks from an empty list on this path.
        musicList.clear();
        musicList.addAll(music);
        if (musicList.isEmpty()) {
            stopMusicService();
        } else {
            // The notification is posted through startForeground before playback starts, as a
            // service started with startForegroundService must do on API 26 and above.
            prepareNotification();
            sendAudioMessage(MusicUtils.Audio.START_AUDIO, MusicState.RANDOM);
        }
    }

    @Override
    public void onDataInsert(Music music) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MusicUtils.Audio.PAUSE_AUDIO:
                pauseMusic();
                break;
            case MusicUtils.Audio.PREPARE_AUDIO:
                prepareData();
                break;
            case MusicUtils.Audio.START_AUDIO:
                if (msg.obj != null) {
                    startMedia((MusicState) msg.obj);
                }
                break;
            case MusicUtils.Audio.STOP_AUDIO:
                releaseMusic();
                break;
            case MusicUtils.Audio.RESUME_AUDIO:
                resumeMusic();
                break;
        }
        return false;
    }

    private void sendAudioMessage(int what) {
        sendAudioMessage(what, null);
    }

    /**
     * removeMessages first drops any pending message of the same kind, so repeated commands
     * collapse into the latest one. For example, two quick NEXT taps queued before either is
     * handled advance only one track.
     */
    private void sendAudioMessage(int what, MusicState musicState) {
        initWorkerIfNeed();

        uiHandler.removeMessages(what);
        uiHandler.sendMessage(uiHandler.obtainMessage(what, musicState));
    }

    private void initWorkerIfNeed() {
        if (uiHandler == null) {
            // The first call comes from onStartCommand or onDestroy, both on the main thread, so
            // messages are handled there.
            uiHandler = new Handler(Looper.myLooper(), this);
        }
    }

    private void prepareNotification() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_icon);
        notificationBuilder = new NotificationCompat.Builder(this, "com.example.workoutapp.music.channel");
        notificationBuilder.setContentTitle(getString(R.string.music_notification_title))
                .setTicker(getString(R.string.music_notification_title))
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setOngoing(true)
                .addAction(playPauseAction)
                .addAction(R.drawable.notification_next_icon, getString(R.string.music_next), MusicUtils.generateWithAction(MusicUtils.ACTION.NEXT_ACTION, getApplicationContext(), MusicUtils.REQUEST.CODE_NEXT))
                .addAction(R.drawable.notification_close_icon, getString(R.string.music_dismiss), MusicUtils.generateWithAction(MusicUtils.ACTION.STOP_MUSIC, getApplicationContext(), MusicUtils.REQUEST.CODE_CLOSE));
        startForeground(MusicUtils.NOTIFICATION_ID.FOREGROUND_SERVICE, notificationBuilder.build());
    }

    /**
     * Only queues STOP_AUDIO, so the player is released later on the handler, after the service
     * has already left the foreground and asked to stop.
     */
    private void stopMusicService() {
        sendAudioMessage(MusicUtils.Audio.STOP_AUDIO);
        releaseMusicPlayer();
    }

    private void prepareData() {
        // The player is created once and reused. On later prepares it is reset to idle so that a
        // new data source can be set. The partial wake lock keeps the CPU running while it plays
        // with the screen off.
        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
            musicPlayer.setOnPreparedListener(this);
            musicPlayer.setOnCompletionListener(this);
            musicPlayer.setOnErrorListener(this);
            musicPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        } else {
            musicPlayer.reset();
        }
        // Results come back through the onQueryData callback, which starts playback.
        ProviderRequestHelper.loadMusic(this, getContentResolver());
    }

    public void onDestroy() {
        if (isAlreadyInUse != null) {
            isAlreadyInUse.compareAndSet(true, false);
        }

        if (stateListenerBinder != null) {
            stateListenerBinder.unbind();
        }

        // STOP_AUDIO is queued, so the player is released when the handler runs it, after
        // onDestroy returns.
        sendAudioMessage(MusicUtils.Audio.STOP_AUDIO);
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service after its process was
        // killed. Returning START_NOT_STICKY here keeps it from being restarted again.
        if (intent == null) return START_NOT_STICKY;

        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case MusicUtils.ACTION.PAUSE_MUSIC:
                    sendAudioMessage(MusicUtils.Audio.PAUSE_AUDIO);
                    break;
                case MusicUtils.ACTION.RESUME_MUSIC:
                    sendAudioMessage(MusicUtils.Audio.RESUME_AUDIO);
                    break;
                case MusicUtils.ACTION.STOP_MUSIC:
                    stopMusicService();
                    break;
                case MusicUtils.ACTION.START_MUSIC:
                    // Only the first START_MUSIC prepares the player and loads tracks. Later ones
                    // are ignored until the flag is cleared in onDestroy.
                    if (!isAlreadyInUse.get()) {
                        isAlreadyInUse.set(true);
                        sendAudioMessage(MusicUtils.Audio.PREPARE_AUDIO);
                    }
                    break;
                case MusicUtils.ACTION.NEXT_ACTION:
                    sendAudioMessage(MusicUtils.Audio.START_AUDIO, MusicState.NEXT);
                    break;
            }
        }

        return START_STICKY;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Waits MusicUtils.ONE_SECOND_DELAY before advancing with NEXT; the new Handler posts to
        // the looper of the thread delivering the callback.
        new Handler().postDelayed(() -> startMedia(MusicState.NEXT), MusicUtils.ONE_SECOND_DELAY);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Called once prepareAsync finishes, so playback begins only when the data source is
        // ready.
        mediaPlayer.start();
    }

    private void updateNotification(String songName) {
        if (notificationManager != null && notificationBuilder != null) {
            notificationBuilder.setContentText(songName);
            notificationManager.notify(MusicUtils.NOTIFICATION_ID.FOREGROUND_SERVICE, notificationBuilder.build());
        }
    }

    /**
     * Resets the player, picks an index by state, and prepares the track asynchronously;
     * onPrepared then starts it. With three tracks at index 2, NEXT moves to 0, while RANDOM picks
     * 0, 1 or 2.
     */
    private void startMedia(MusicState musicState) {
        if (musicPlayer == null) {
            showError();
            return;
        }

        musicPlayer.reset();

        switch (musicState) {
            case NEXT:
                currentMusicPosition = MusicUtils.generateNext(currentMusicPosition, musicList.size());
                break;
            case RANDOM:
                currentMusicPosition = new Random().nextInt(musicList.size());
                break;
        }

        Music currentMusic = musicList.get(currentMusicPosition);
        try {
            // Whitespace around the stored URI is trimmed before parsing.
            musicPlayer.setDataSource(getApplicationContext(), Uri.parse(currentMusic.getUri().trim()));
            musicPlayer.prepareAsync();

            // The notification shows the new track name as soon as preparation begins.
            updateNotification(currentMusic.getName());
        } catch (IOException e) {
            // A track that cannot be opened stops the whole service through showError rather than
            // skipping to the next one.
            showError();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion,
        // which moves on to the next track after the delay.
        return false;
    }

    private void showError() {
        Toast.makeText(getApplicationContext(), getString(R.string.audio_error), Toast.LENGTH_SHORT).show();
        // Stops the service. The player itself is released later, by the STOP_AUDIO queued from
        // onDestroy.
        releaseMusicPlayer();
    }

    private void releaseMusic() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.stop();
            }
            musicPlayer.release();
            // With the field null, pause and resume skip their work and startMedia reports an
            // error until prepareData creates a new player.
            musicPlayer = null;
        }
    }

    private void pauseMusic() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
                // Runs after pause, so isPlaying is false and the button turns into play.
                updateNotificationState();
            }
        }
    }

    private void updateNotificationState() {
        if (notificationManager != null && notificationBuilder != null) {
            // isPlaying decides the icon, the title and the command. While playing the button
            // sends PAUSE_MUSIC, and otherwise it sends RESUME_MUSIC.
            int playPauseIcon = musicPlayer.isPlaying() ? R.drawable.notification_pause_icon : R.drawable.notification_play_icon;
            String playPauseTitle = musicPlayer.isPlaying() ? getString(R.string.music_pause) : getString(R.string.music_play);
            String playPauseCommand = musicPlayer.isPlaying() ? MusicUtils.ACTION.PAUSE_MUSIC : MusicUtils.ACTION.RESUME_MUSIC;

            playPauseAction.actionIntent = MusicUtils.generateWithAction(playPauseCommand, getApplicationContext(), MusicUtils.REQUEST.CODE_PLAY_PAUSE);
            playPauseAction.icon = playPauseIcon;
            playPauseAction.title = playPauseTitle;

            notificationManager.notify(MusicUtils.NOTIFICATION_ID.FOREGROUND_SERVICE, notificationBuilder.build());
        }
    }

    private void resumeMusic() {
        if (musicPlayer != null) {
            if (!musicPlayer.isPlaying()) {
                musicPlayer.start();
                // After start, isPlaying is true, so the button turns back into pause.
                updateNotificationState();
            }
        }
    }

    private void releaseMusicPlayer() {
        // On API 26 and above startForeground is called first, so the foreground requirement is
        // met even when stopping before prepareNotification ran, such as when no tracks were
        // found.
        fakeStartForeground();
        stopForeground(true);
        stopSelf();
    }

    private void fakeStartForeground() {
        if (!MusicUtils.is26AndOver()) {
            return;
        }
        startForeground(MusicUtils.NOTIFICATION_ID.FOREGROUND_SERVICE, buildFake());
    }

    /**
     * A minimal notification with blank title and text, used only for that startForeground call.
     */
    private Notification buildFake() {
        return new NotificationCompat.Builder(this, "com.example.workoutapp.music.channel")
                .setContentTitle(" ")
                .setContentText(" ")
                .build();
    }
}
