/*
 * Serves as the home screen. It starts the background data load, and it enables its buttons only
 * after LoadDataService posts LOADED on the EventBus. It also schedules a reminder once when a
 * preference flag asks for it. On API 26 and higher it creates the notification channels for music
 * and reminders. Buttons lead to the workout, results, settings and news, and the start button
 * also sends a start command to the music service when music is enabled. In onDestroy the screen
 * unregisters from the bus and stops the music service.
 */
package com.melraren.homeworkoutsuite.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.melraren.homeworkoutsuite.BuildConfig;
import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.base.PurchaseBaseActivity;
import com.melraren.homeworkoutsuite.database.LoadDataService;
import com.melraren.homeworkoutsuite.music.MusicUtils;
import com.melraren.homeworkoutsuite.reminder.ReminderReceiver;
import com.melraren.homeworkoutsuite.reminder.ReminderUtils;
import com.melraren.homeworkoutsuite.utils.CommUtils;
import com.melraren.homeworkoutsuite.utils.Preference;
import com.melraren.homeworkoutsuite.utils.ResourceUtil;
import com.melraren.news.NewsActivity;
import com.melraren.news.utils.NewsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends PurchaseBaseActivity implements View.OnClickListener {


    private static final long UNLOCK_ACTION_DELAY = 300;

    @Override
    protected void onResume() {
        super.onResume();
        updateNewsUI();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initSnackBars(findViewById(R.id.home_content));

        // The registration is paired with unregister in onDestroy. While registered, onDataLoaded
        // receives LoadFeedback events on the main thread.
        EventBus.getDefault().register(this);

        ImageView image = findViewById(R.id.home_title);
        image.setImageDrawable(ContextCompat.getDrawable(this, ResourceUtil.getHomeTitleDrawableId(this)));

        loadInitialData();
        configReminderReschedule();
        createNotificationChannels();// channels are needed on API 26+ for music and reminder notifications
    }

    @Override
    public void onPurchaseDetailsLoadDone() {
        queryUserPurchase();
    }

    /**
     * Starts LoadDataService with the "start_loading" action. The result comes back only as a
     * LoadFeedback event, never as a return value.
     */
    private void loadInitialData() {
        Intent intent = new Intent(this, LoadDataService.class);
        intent.setAction("start_loading");
        startService(intent);
    }

    /**
     * Called only on LOADED, so the four buttons do nothing until the data has loaded.
     * Yoga/pilates flavors hide the results button after its listener is set.
     */
    private void setupClickListeners() {
        findViewById(R.id.home_start).setOnClickListener(this);
        findViewById(R.id.home_settings).setOnClickListener(this);
        findViewById(R.id.home_news_button).setOnClickListener(this);
        findViewById(R.id.home_results).setOnClickListener(this);

        if (CommUtils.isYogaOrPilates(BuildConfig.FLAVOR)) {
            findViewById(R.id.home_results).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.home_start:
                // The music command is sent before the workout starts, and only if the music
                // preference is on.
                startMusicPlayer(this);
                startExercise();
                break;
            case R.id.home_results:
                startActivity(new Intent(this, ResultsActivity.class));
                break;
            case R.id.home_settings:
                startActivity(new Intent(this, MenuActivity.class));
                break;
            case R.id.home_news_button:
                loadNews();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PERMISSION_REQUEST_READ is handled. Its result goes to feedbackRequest with a music-start
        // action.
        if (requestCode == MusicUtils.PERMISSION_REQUEST_READ) {
            feedbackRequest(this, grantResults, () ->
                    startMusicPlayer(this)
            );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here stops events from reaching a destroyed activity. The STOP_MUSIC
        // command is sent even if music was never started.
        EventBus.getDefault().unregister(this);

        // stopping music service if running
        MusicUtils.sendMusicServiceCommand(this, MusicUtils.ACTION.STOP_MUSIC);
    }

    public void startMusicPlayer(FragmentActivity activity) {
        if (Preference.getMusicEnabled()) {
            MusicUtils.sendMusicServiceCommand(activity, MusicUtils.ACTION.START_MUSIC);
        }
    }

    //--------------------------- news ----------------------------
    private void updateNewsUI() {
        // Visibility is re-evaluated on every resume, so a change in NewsUtils.shouldShow is
        // picked up after returning from another screen.
        findViewById(R.id.home_news_button).setVisibility(NewsUtils.shouldShow(this) ? View.VISIBLE : View.GONE);
    }

    private void loadNews() {
        // The news is marked as shown before NewsActivity opens; the localized title travels under
        // the "from.the.makers.key" extra.
        NewsUtils.markAsShown(this);

        Intent intent = new Intent(this, NewsActivity.class);
        intent.putExtra("from.the.makers.key", this.getString(R.string.news_from_the_makers));
        startActivity(intent);
    }

    //----------------------------- initialisation -----------------------
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onDataLoaded(LoadDataService.LoadFeedback feedback) {
        // Each RETRY starts the load service again, and no retry count is kept here. FAILED shows
        // the error snackbar with a null argument.
        switch (feedback) {
            case LOADED:
                setupClickListeners();
                break;
            case RETRY:
                loadInitialData();
                break;
            case FAILED:
                showErrorSnackBar(null);
                break;
        }
    }

    //----------------------------- NOTIFICATIONS -----------------------
    private void createNotificationChannels() {
        // Notification channels exist only from API 26 (O), so older devices skip this block
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (manager == null) {
                return;
            }

            // music channel
            NotificationChannel channel = new NotificationChannel(
                    "com.example.workoutapp.music.channel",
                    getString(R.string.music_playback_channel),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // If a channel with this id already exists, creating it again on each onCreate does
            // not add a duplicate.
            manager.createNotificationChannel(channel);

            // reminder channel
            channel = new NotificationChannel(
                    ReminderReceiver.CHANNEL_ID,
                    getString(R.string.reminder_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);

            manager.createNotificationChannel(channel);
        }
    }

    private void configReminderReschedule() {
        // The flag is cleared before scheduling, so the reschedule runs at most once, even if
        // schedule fails.
        if (Preference.shouldRescheduleReminder()) {
            Preference.makeReminderRescheduled();//disabling it for future retries
            ReminderUtils.schedule(this);
        }
    }
}
