/*
 * Drives the exercise screen's start sequence: startPause toggles a paused flag, and resuming
 * shows a few alert texts one per second and then runs a per-second countdown that plays a chain
 * sound at its start and end and calls OnCountdown.onDone at zero. Three main-looper Handlers tick
 * the alerts, the countdown and a looping exercise image, each keeping its Runnable in a field so
 * destroy can cancel it. update must be called for each exercise: it stores the exercise, cancels
 * every tick, resets counters and views, and starts the image display, which reads the stored
 * exercise. releasePlayer is kept separate for screen teardown.
 */
package com.melraren.homeworkoutsuite.exercise;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melraren.homeworkoutsuite.BuildConfig;
import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.model.Exercise;
import com.melraren.homeworkoutsuite.utils.AnimationBlink;
import com.melraren.homeworkoutsuite.utils.CommUtils;
import com.melraren.homeworkoutsuite.utils.ImageLoaderUtil;
import com.melraren.homeworkoutsuite.utils.Preference;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Brain for exercise details screen
 * Manage all updates on the screen
 *
 */
public class ExerciseController {
    /**
     * Length in ms of the pulse played on each countdown number, shorter than the one-second tick,
     * so one pulse ends before the next number appears.
     */
    private static final long ANIMATION_COUNTDOWN = 500;
    public static final long ANIMATION_DELAY = 600;
    private static final int ALERT_COUNT = 2;
    /**
     * One-second period shared by all three tickers: alert steps, countdown steps and image
     * changes.
     */
    public static final long DESCRIPTION_FADE_DELAY = 1000;
    /**
     * Highest picture index the image loop reaches before wrapping to 0, so an exercise needs
     * IMAGE_COUNT + 1 pictures: 2 by default, 4 once any controller is built in the pilates
     * flavor. Being static, that change holds for every instance created afterwards.
     */
    private static int IMAGE_COUNT = 1;
    private Context mContext;
    private OnCountdown mCallback;
    private TextView mCountDown;
    private TextView mAlert;
    private ImageView mStart;
    private ImageView mMainImage;
    private String[] mAlerts;

    private Handler mExerciseAlert; //Handle alert showing before countdown
    private Handler mExerciseImageAnim; //Handle image changes
    private Handler mExerciseTimer;
    private Runnable mExerciseTimerRunnable;
    private Runnable mExerciseImageAnimRunnable;
    private Runnable mExerciseAlertRunnable;
    private MediaPlayer mChainPlayer;
    private StringBuilder mPathBuilder;
    private Exercise mExercise; //Current workout

    /**
     * Seconds left in the countdown. A pause keeps this value so resuming continues from it; only
     * update reloads it from Preference.
     */
    private int countDownSize = Preference.getCountDown();
    /**
     * Reset to 0 when the sequence reaches ALERT_COUNT and in update.
     */
    private int alertCount = 0; //Index of the shown alert
    private int imagePosition = 0; //Animation for images
    private ImageLoaderUtil mImageLoader;
    private AnimationBlink mBlink;


    /**
     * Starts true so the first startPause starts the sequence; the countdown runnable reads it on
     * every tick.
     */
    private AtomicBoolean mPaused = new AtomicBoolean(true);


    public ExerciseController(OnCountdown callback, Context context, TextView countDown, TextView alertText, ImageView start, ImageView image) {
        if (CommUtils.isPilates(BuildConfig.FLAVOR)) {
            IMAGE_COUNT = 3;
        }
        mContext = context;
        mChainPlayer = MediaPlayer.create(context, R.raw.chain_sound);
        mPathBuilder = new StringBuilder();
        mCountDown = countDown;
        mAlert = alertText;
        mStart = start;
        mMainImage = image;
        mAlerts = context.getResources().getStringArray(R.array.alerts);
        mImageLoader = ImageLoaderUtil.getInstance();
        // The blink runs on the countdown view while paused and is cancelled on resume and in
        // update.
        mBlink = new AnimationBlink(mCountDown);
        mCallback = callback;
    }


    private void startImageLoop() { //Load image to the top of the screen
        startImageAnimation();
    }

    private void removeAlertHandler() { //Stop alert
        if (mExerciseAlert != null) mExerciseAlert.removeCallbacks(mExerciseAlertRunnable);
    }

    private void removeImageHandler() { //Stop image loop
        if (mExerciseImageAnim != null)
            mExerciseImageAnim.removeCallbacks(mExerciseImageAnimRunnable);
    }


    private void breakCounterHandler() { //Stop count down loop
        if (mExerciseTimer != null)
            mExerciseTimer.removeCallbacks(mExerciseTimerRunnable);
    }


    /**
     * Cancels any pending countdown, alert and image tick; views, counters and the media player
     * are left as they are.
     */
    public void destroy() {
        breakCounterHandler();
        removeAlertHandler();
        removeImageHandler();

    }

    /**
     * Resuming goes through startAlert, which clears the flag. Pausing only sets the flag, so a
     * running countdown stops and blinks on its next tick, up to one second later. The alert
     * ticker does not read the flag, so a pause during alerts lets them finish and start the
     * countdown, whose first tick then stops.
     */
    public void startPause() {
        if (mPaused.get()) {
            mStart.setImageResource(R.drawable.ic_pause);
            startAlert();
        } else {
            mPaused.set(true);
            mStart.setImageResource(R.drawable.ic_play);
        }
    }


    /**
     * Shows the current countDownSize rather than the preference value, so after a pause at 12 of
     * 30 the resumed countdown shows 12, then 11 one second after this call.
     */
    private void startCountDown() { //Start countdown with sound and show button

        playChainSound();
        mCountDown.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.Pulse).duration(ANIMATION_COUNTDOWN).playOn(mCountDown);
        YoYo.with(Techniques.ZoomIn).duration(ANIMATION_DELAY).playOn(mStart);
        mCountDown.setText(String.valueOf(countDownSize));

        // A new Handler per start; startAlert has already removed the previous runnable, so only
        // one countdown ticks.
        mExerciseTimer = new Handler(mContext.getMainLooper());
        mExerciseTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // Paused: blink the frozen number and stop posting; countDownSize keeps its value
                // for the next resume.
                if (mPaused.get()) {
                    mBlink.start();
                    breakCounterHandler();
                    return;
                }
                countDownSize--;

                mCountDown.setText(String.valueOf(countDownSize));
                YoYo.with(Techniques.Pulse).duration(ANIMATION_COUNTDOWN).playOn(mCountDown);

                // With a length of 3 the ticks show 2, 1, 0; on 0 the sound plays, onDone fires
                // and nothing more is posted.
                if (countDownSize == 0) {
                    playChainSound();
                    mCallback.onDone();
                    breakCounterHandler();
                    return;
                }
                mExerciseTimer.postDelayed(mExerciseTimerRunnable, DESCRIPTION_FADE_DELAY);
            }
        };
        mExerciseTimer.postDelayed(mExerciseTimerRunnable, DESCRIPTION_FADE_DELAY);
    }


    /**
     * Errors from start, such as a null or released player, are printed instead of thrown, so the
     * countdown keeps updating.
     */
    private void playChainSound() {
        try {
            mChainPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows mAlerts[0..ALERT_COUNT] one per second, then starts the countdown. Indexes 0, 1, 2
     * appear at 0, 1 and 2 s and the countdown begins at 3 s, so the alerts array needs at least
     * ALERT_COUNT + 1 entries. A tick still pending from before a pause is removed first, so only
     * one alert sequence and one countdown run.
     */
    private void startAlert() {
        breakCounterHandler();
        removeAlertHandler();
        YoYo.with(Techniques.ZoomOut).duration(ANIMATION_DELAY).playOn(mStart);
        if (mPaused.get()) {
            YoYo.with(Techniques.ZoomOut).duration(ANIMATION_DELAY).playOn(mCountDown);
            mBlink.cancel();
        }
        mPaused.set(false);
        mAlert.setVisibility(View.VISIBLE);
        // Resumes from the alert index already reached; after update or a completed sequence that
        // index is 0.
        mAlert.setText(mAlerts[alertCount]);
        YoYo.with(Techniques.ZoomIn).duration(ANIMATION_DELAY).playOn(mAlert);

        mExerciseAlert = new Handler(mContext.getMainLooper());
        mExerciseAlertRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs one tick after the last alert is shown: starts the countdown, resets the
                // index for the next resume and stops ticking.
                if (alertCount == ALERT_COUNT) {
                    startCountDown();
                    alertCount = 0;
                    YoYo.with(Techniques.ZoomOut).duration(ANIMATION_DELAY).playOn(mAlert);
                    removeAlertHandler();
                    return;
                }
                alertCount++;
                YoYo.with(Techniques.ZoomIn).duration(ANIMATION_DELAY).playOn(mAlert);
                mAlert.setText(mAlerts[alertCount]);
                mExerciseAlert.postDelayed(mExerciseAlertRunnable, DESCRIPTION_FADE_DELAY);
            }
        };
        mExerciseAlert.postDelayed(mExerciseAlertRunnable, DESCRIPTION_FADE_DELAY);

    }


    /**
     * Yoga flavor loads one still picture at imagePosition and posts nothing. Other flavors keep
     * the current image for one second, then step the index 1, 2, ..., IMAGE_COUNT, 0 and load
     * each, looping until destroy removes the runnable; pausing does not stop it.
     */
    private void startImageAnimation() {
        if (CommUtils.isYoga(BuildConfig.FLAVOR)) {
            loadMainImage(mExercise.getPictures().get(imagePosition));
            return;
        }


        mExerciseImageAnim = new Handler(mContext.getMainLooper());
        mExerciseImageAnimRunnable = new Runnable() {
            @Override
            public void run() {
                imagePosition++;
                if (imagePosition > IMAGE_COUNT) {
                    imagePosition = 0;
                }
                loadMainImage(mExercise.getPictures().get(imagePosition));
                mExerciseImageAnim.postDelayed(mExerciseImageAnimRunnable, DESCRIPTION_FADE_DELAY);
            }
        };

        mExerciseImageAnim.postDelayed(mExerciseImageAnimRunnable, DESCRIPTION_FADE_DELAY);

    }

    /**
     * Builds "exercise/" + path in the reused StringBuilder and loads it from assets into the main
     * image; a path x becomes exercise/x. Clearing the builder afterwards makes the next call
     * start empty.
     */
    public void loadMainImage(String path) {
        mPathBuilder.append("exercise/");
        mPathBuilder.append(path);
        mImageLoader.loadImageAssets(mMainImage, mPathBuilder.toString());
        mPathBuilder.setLength(0);
    }

    /**
     * Frees the chain sound's player when the screen is destroyed. destroy() keeps it, because
     * update() calls destroy() for every new exercise. MediaPlayer.create gives null on failure.
     */
    public void releasePlayer() {
        if (mChainPlayer != null) mChainPlayer.release();
    }

    public ImageLoaderUtil getImageLoader() {
        return mImageLoader;
    }

    public void setExercise(Exercise exercise) {
        mExercise = exercise;
    }

    public interface OnCountdown { //Call back that will notify view
        void onDone();
    }

    /**
     * Update exercise
     *
     * @param exercise new {@link Exercise}
     */
    public void update(Exercise exercise) {
        // The exercise is stored before startImageLoop, which reads its pictures, and destroy runs
        // first so no tick left from the previous exercise fires on the new one.
        setExercise(exercise);
        destroy();
        mBlink.cancel();
        mPaused.set(true);
        imagePosition = 0;
        alertCount = 0;
        countDownSize = Preference.getCountDown();
        mCountDown.setVisibility(View.GONE);
        mAlert.setVisibility(View.GONE);
        YoYo.with(Techniques.ZoomIn).duration(ANIMATION_DELAY).playOn(mStart);
        mStart.setImageResource(R.drawable.ic_play);
        startImageLoop();


    }


}
