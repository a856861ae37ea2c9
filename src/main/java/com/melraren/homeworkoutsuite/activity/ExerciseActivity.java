/*
 * Runs one workout session screen by screen: a preview fragment comes first, then each exercise of
 * the chosen day is shown, then a rest screen, and finally a result preview. The fragment calls
 * start(DayModel) to begin. ExerciseController drives the countdown and the image, and it reports
 * the end of each exercise through onDone. Rest or next-step screens call back through showNext,
 * onSave and continueSession. All of these share exerciseList, exercisePosition and mState, which
 * decide whether Back steps to the previous exercise or is ignored.
 */
package com.melraren.homeworkoutsuite.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melraren.homeworkoutsuite.BuildConfig;
import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.base.PurchaseBaseActivity;
import com.melraren.homeworkoutsuite.database.DatabaseAccess;
import com.melraren.homeworkoutsuite.exercise.ExerciseController;
import com.melraren.homeworkoutsuite.fragments.exercise.PostPreviewFragment;
import com.melraren.homeworkoutsuite.fragments.exercise.RestFragment;
import com.melraren.homeworkoutsuite.model.DayModel;
import com.melraren.homeworkoutsuite.model.Exercise;
import com.melraren.homeworkoutsuite.utils.CommUtils;
import com.melraren.homeworkoutsuite.utils.Preference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExerciseActivity extends PurchaseBaseActivity implements
        View.OnClickListener,
        ExerciseController.OnCountdown {


    /**
     * State codes: EXERCISE while an exercise is on screen, REST after replaceRest places the rest
     * fragment, RESULT after onFinish; onBackPressed acts only in EXERCISE.
     */
    private static final int EXERCISE  = 0x00;
    private static final int REST      = 0x01;
    private static final int RESULT    = 0x02;

    /**
     * Index into exerciseList. moveExercise does no bounds check, so onNext and onBackPressed keep
     * it within 0..size-1 by testing the last and first positions before moving.
     */
    private int                     exercisePosition;
    private int                     sessionId;
    private Exercise                currentExercise;
    private int mState = EXERCISE;

    private ExerciseController mController;
    private ImageView          mBack;
    private ImageView          mNext;
    private TextView           mSessionCount;
    private TextView           mTitle;
    private TextView           mDescription;
    private TextView           mTarget;
    /**
     * Stays 10 until attachViewsData reads the exercise's expected target, which happens only for
     * non-yoga/pilates flavors; the value is handed to RestFragment.
     */
    private int                mTargetCount = 10;

    private DayModel dayModel;
    private List<Exercise> exerciseList = new ArrayList<>();
    /**
     * Kept per activity instance, so a new ExerciseActivity records another timestamp on its first
     * completed exercise.
     */
    private boolean isExerciseCompletedAtLeastOnce = false;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);
        initSnackBars(findViewById(R.id.exercise_content));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        checkData();
    }

    /**
     * If DatabaseAccess reports no data, the screen closes at once. Otherwise the preview fragment
     * is created with a null day and the flag true.
     */
    private void checkData() {
        if (!DatabaseAccess.getInstance(this).isAvailable()) {
            finish();
        } else {
            final Fragment fragment = PostPreviewFragment.createInstance(null, true);
            placeFragment(R.id.exercise_container, fragment, false);
        }
    }

    /**
     * Precondition: dayModel must hold at least one exercise, because get(0) is called directly.
     * The position resets to 0, so calling start again restarts the day from its first exercise.
     */
    public void start(final DayModel dayModel) {
        switchWhite();

        exercisePosition = 0;
        Preference.saveCurrentExerciseRow(dayModel.getSessionId());

        this.dayModel = dayModel;
        sessionId = dayModel.getSessionId();
        exerciseList = dayModel.getExercises();
        currentExercise = exerciseList.get(exercisePosition);

        attachViewsData(false);
        mController.update(currentExercise);
    }

    private void attachViewsData(final boolean withAnimation) {
        if (currentExercise == null) {
            return;
        }

        // The session label is written only on the non-animated call from start (sessionId 0 shows
        // as 1); moving between exercises keeps the same session, so it is not rewritten.
        if (!withAnimation) {
            mSessionCount.setText(String.format(getString(R.string.session_format),
                    sessionId + 1));
        }

        mTitle.setText(currentExercise.getName());
        mDescription.setText(currentExercise.getDescription());

        if (!CommUtils.isYogaOrPilates(BuildConfig.FLAVOR)) {
            mTargetCount = currentExercise.getExpectedTarget();
            mTarget.setText(String.format(getString(R.string.session_target),
                    mTargetCount + " " + currentExercise.getComplete()));
        } else {
            mTarget.setVisibility(View.GONE);
        }

        // Only the first picture is used, so each exercise needs at least one picture entry.
        final String url = currentExercise.getPictures().get(0);
        mController.loadMainImage(url);

        if (withAnimation) {
            YoYo.with(Techniques.FadeInUp).duration(ExerciseController.ANIMATION_DELAY).playOn(mTitle);
            YoYo.with(Techniques.FadeInDown).duration(ExerciseController.ANIMATION_DELAY).playOn(mTarget);
            YoYo.with(Techniques.FadeIn).duration(ExerciseController.DESCRIPTION_FADE_DELAY).playOn(mDescription);
        }
    }

    private void initViews() {
        ImageView image = findViewById(R.id.exercise_image);
        ImageView play = findViewById(R.id.exercise_play);
        mBack = findViewById(R.id.exercise_back);
        mNext = findViewById(R.id.exercise_next);
        mSessionCount = findViewById(R.id.exercise_session_count);
        mSessionCount.setTypeface(mSessionCount.getTypeface(), Typeface.BOLD);
        mTarget = findViewById(R.id.exercise_target);
        mTarget.setTypeface(mTarget.getTypeface(), Typeface.BOLD);

        mDescription = findViewById(R.id.exercise_description);
        mTitle = findViewById(R.id.exercise_title);
        mTitle.setTypeface(mTitle.getTypeface(), Typeface.BOLD);
        TextView alert = findViewById(R.id.exercise_alert);
        TextView count = findViewById(R.id.exercise_countdown);
        play.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mBack.setOnClickListener(this);
        count.setVisibility(View.GONE);
        alert.setVisibility(View.GONE);
        mController =
                new ExerciseController(this, this, count, alert, play, image);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mController != null) {
            mController.destroy();
            mController.releasePlayer();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.exercise_play:
                mController.startPause();
                break;
            case R.id.exercise_next:
                YoYo.with(Techniques.Pulse).playOn(mNext);
                onNext();
                break;
            case R.id.exercise_back:
                YoYo.with(Techniques.Pulse).playOn(mBack);
                onBackPressed();
                break;
        }
    }

    /**
     * At the last index the session ends instead of advancing; otherwise the next exercise is
     * shown with animation and pushed to the controller.
     */
    private void onNext() {
        if (exercisePosition == exerciseList.size() - 1) {
            onFinish();
        } else {
            moveExercise(true);
            mController.update(currentExercise);
        }
    }

    /**
     * Each exercise's target is overwritten with the count stored by onSave, so the result preview
     * shows what was actually done. The fragment is not placed while the activity is finishing.
     */
    private void onFinish() {
        mState = RESULT;
        for (Exercise exercise : exerciseList) {
            exercise.setTarget(exercise.getCountCompleted());
        }
        if (!isFinishing()) {
            final Fragment fragment = PostPreviewFragment.createInstance(dayModel, false);
            placeFragment(R.id.exercise_container, fragment, false);
        }
    }

    /**
     * Callers must guarantee the step stays in range; an out-of-range index makes get throw.
     */
    private void moveExercise(final boolean next) {
        if (next) {
            exercisePosition++;
        } else {
            exercisePosition--;
        }

        currentExercise = exerciseList.get(exercisePosition);
        attachViewsData(true);
    }

    @Override
    public void onBackPressed() {
        // During REST or RESULT, Back does nothing and super is not called, so the system Back
        // never closes the screen from those states.
        if (mState == EXERCISE) {
            if (exercisePosition == 0) {
                finish();
            } else {
                moveExercise(false);
                mController.update(currentExercise);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Exercises are matched by name, and only the first match is marked completed.
     */
    private void replaceRest() {
        for (Exercise exercise : exerciseList) {
            if (exercise.getName().equals(currentExercise.getName())) {
                exercise.setCompleted(true);
                break;
            }
        }
        mController.update(currentExercise);

        mState = REST;
        final String nextExercise = getNext();
        final Fragment fragment =
                RestFragment.instance(nextExercise, mTargetCount, currentExercise, sessionId);
        placeFragment(R.id.exercise_container, fragment, false);
    }

    /**
     * Returns the sentinel "finish" at the last position; showNext compares against that exact
     * string.
     */
    private String getNext() {
        String nextExercise;
        if (exercisePosition == exerciseList.size() - 1) {
            nextExercise = "finish";
        } else {
            nextExercise = exerciseList.get(exercisePosition + 1).getName();
        }
        return nextExercise;
    }

    /**
     * The rest fragment is removed with commitAllowingStateLoss so that the removal also goes
     * through when the activity state has already been saved. Both branches check the last
     * position, so a call at the end always lands in onFinish.
     */
    public void showNext(@Nullable Fragment fragment) {
        mState = EXERCISE;
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
        if (getNext().equals("finish")) {
            onFinish();
        } else {
            onNext();
        }
    }

    public void continueSession() {
        mState = EXERCISE;
        finish();
    }

    /**
     * Yoga/pilates flavors skip the rest screen and advance at once; other flavors show rest
     * first. Either way, the timestamp code below runs after the navigation.
     */
    @Override
    public void onDone() {
        if (CommUtils.isYogaOrPilates(BuildConfig.FLAVOR)) {
            showNext(null);
        } else {
            replaceRest();
        }

        if (isExerciseCompletedAtLeastOnce) {
            // the session timestamp is recorded only once per workout
            return;
        }

        // Milliseconds since the epoch at the moment the first exercise of this screen completes.
        final long time = Calendar.getInstance().getTimeInMillis();
        Preference.addSessionTimestamp(time);
        isExerciseCompletedAtLeastOnce = true;
    }

    /**
     * Every exercise with a matching id is updated, unlike replaceRest, which stops at the first
     * name match.
     */
    public void onSave(final int exerciseId, final int target) {
        for (Exercise exercise : exerciseList) {
            if (exercise.getExerciseId() == exerciseId) {
                exercise.setCountCompleted(target);
            }
        }
    }

    /**
     * Hides the plane_view overlay when it exists in the layout; this is skipped while the
     * activity is finishing.
     */
    public void switchWhite() {
        if (isFinishing()) {
            return;
        }

        final View view = findViewById(R.id.plane_view);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
