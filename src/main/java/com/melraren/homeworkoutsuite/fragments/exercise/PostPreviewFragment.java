/*
 * Shows the workout days in a pager with the selected day's exercise list below it, in one of two
 * layouts chosen by the state argument: Start, with paging and a start button, or Continue, shown
 * after a session with a continue button. In Continue with a day, the days are built at once and
 * the session is recorded if all its exercises are complete. Otherwise completed session ids load
 * asynchronously, then results (except in yoga and pilates flavors), and onQueryData builds the
 * pager. DayModel events on the default EventBus reach onDaySelected, which refills the shared
 * exercise list. Rating, review and subscription dialogs are shown as well.
 */
package com.melraren.homeworkoutsuite.fragments.exercise;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melraren.homeworkoutsuite.BuildConfig;
import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.ExerciseActivity;
import com.melraren.homeworkoutsuite.adapter.DayAdapter;
import com.melraren.homeworkoutsuite.adapter.ExerciseListAdapter;
import com.melraren.homeworkoutsuite.database.DatabaseAccess;
import com.melraren.homeworkoutsuite.fragments.base.BaseFragment;
import com.melraren.homeworkoutsuite.model.DayModel;
import com.melraren.homeworkoutsuite.model.Exercise;
import com.melraren.homeworkoutsuite.model.Result;
import com.melraren.homeworkoutsuite.model.Table;
import com.melraren.homeworkoutsuite.model.TableRow;
import com.melraren.homeworkoutsuite.provider.ProviderRequestHelper;
import com.melraren.homeworkoutsuite.utils.AccessUtil;
import com.melraren.homeworkoutsuite.utils.CommUtils;
import com.melraren.homeworkoutsuite.utils.ExerciseUtils;
import com.melraren.homeworkoutsuite.utils.Preference;
import com.melraren.homeworkoutsuite.view.HWPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen after each completed session
 */
public class PostPreviewFragment extends BaseFragment implements View.OnClickListener, ProviderRequestHelper.ResultsCallback {


    /**
     * Argument keys written by createInstance and read back in initData.
     */
    private static final String DAY_MODEL = "day_model";
    private static final String STATE = "state";

    private DayAdapter dayListAdapter;
    private RecyclerView resultsViewList;
    private ExerciseListAdapter exerciseListAdapter;
    private DatabaseAccess databaseAccess;
    private View mainView;
    private View progressView; //Loading
    private DayModel currentDay;
    /**
     * Number of session rows, set in initData; startClick ignores days whose id is this value or
     * higher.
     */
    private int count;
    /**
     * Session ids marked done, filled by loadSessions on the asynchronous path and left empty
     * otherwise.
     */
    private List<Integer> completed = new ArrayList<>();  //Completed sessions
    /**
     * The same list object is handed to ExerciseListAdapter and refilled in place by
     * onDaySelected.
     */
    private List<Exercise> exercises = new ArrayList<>(); //Exercises to display in list
    private boolean state; //Which type of layout should use
    /**
     * Assigned in updateDaysView; the subscription dialog's No button moves it back to the first
     * page.
     */
    HWPager pager; //Days view

    /**
     * true gives the Start layout and false the Continue layout; both arguments are read back in
     * initData.
     */
    public static PostPreviewFragment createInstance(Parcelable dayModel, boolean state) { //state --> Start / Continue
        PostPreviewFragment postPreviewFragment = new PostPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(DAY_MODEL, dayModel);
        args.putBoolean(STATE, state);
        postPreviewFragment.setArguments(args);
        return postPreviewFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_result, container, false);
        mainView.setOnClickListener(null); //No touches
        // initData must run before the isFinish check and the else branch, since it sets state and
        // currentDay from the arguments and finds progressView.
        initData();
        EventBus.getDefault().register(this);
        if (isFinish()) {
            buildCompleteList(); //We just finished session,so we need to dislay all days completed
        } else {
            progressView.setVisibility(View.VISIBLE);
            // The content resolver is taken now, while attached; the callback either builds days
            // without results or chains loadResults, whose reply arrives in onQueryData.
            ProviderRequestHelper.loadSessions(dates -> { //We isn't opening session,so load all dates
                completed = dates;
                if (CommUtils.isYogaOrPilates(BuildConfig.FLAVOR)) {
                    progressView.setVisibility(View.GONE);
                    noResultsBuild();
                } else {
                    // The fragment may have been detached while sessions loaded, in which case
                    // getActivity would return null.
                    if (isAdded()) {
                        ProviderRequestHelper.loadResults(getActivity().getContentResolver(), this, Result.ResultType.TOTAL); //Load all results
                    }  //Load results, will call onQueryData() when finished
                }

            }, getActivity().getContentResolver());
        }
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration follows the view's lifetime, so no DayModel event reaches this fragment
        // without its views.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Get all data,which we need for this screen
     */
    private void initData() {
        databaseAccess = DatabaseAccess.getInstance(getActivity());
        // Counted once here and reused as the upper bound for startable days.
        count = databaseAccess.getSessionsData().getRows().size();

        currentDay = getArguments().getParcelable(DAY_MODEL);
        state = getArguments().getBoolean(STATE);


        // The enjoyment dialog shows for the day with id 1, and the review dialog for id 2 only if
        // the user earlier picked the good face; both are non-cancelable.
        if (isSecondSession()) {
            showHowEnjoyingDialog();
        }

        if (isThirdSessionAndUserEnjoyed()) {
            showLeaveReviewDialog();
        }
        initViewsWithState(state);
        if (isFinish()) { //Finish all,update date

            // An empty exercise list leaves the flag true, so such a day is recorded too. The
            // stored id is the current exercise row plus one, e.g. row 4 is saved as 5.
            boolean isComplete = true;
            for (Exercise exercise : currentDay.getExercises()) {
                if (!exercise.isComplete()) {
                    isComplete = false; //If at least one incomplete,set this flag
                    break;
                }
            }
            if (isComplete) { //Update session
                ProviderRequestHelper.insertSession(getActivity().getContentResolver(), Preference.getCurrentExerciseRow() + 1);
            }

        }
    }

    private boolean isSecondSession() {
        return currentDay != null && currentDay.getSessionId() == 1;

    }

    private boolean isThirdSessionAndUserEnjoyed() {
        return currentDay != null && currentDay.getSessionId() == 2 && Preference.isUserEnjoying();
    }


    /**
     * @param state STATE - if true -->start , false -->continue
     */
    private void initViewsWithState(boolean state) {
        progressView = mainView.findViewById(R.id.load_progress);
        Button continueExercise = mainView.findViewById(R.id.finished_continue);
        Button startExercise = mainView.findViewById(R.id.start_exercise);
        // Set in both states, though the button is visible only in Start.
        startExercise.setOnClickListener(startClick);

        View postViewCompleted = mainView.findViewById(R.id.post_view_completed);
        View postViewFinished = mainView.findViewById(R.id.post_view_finished);
        View resultViewLayout = mainView.findViewById(R.id.result_list_title);
        if (state) { //Start ---> Reset all others and set Start logic

            resultViewLayout.setVisibility(View.VISIBLE);
            postViewCompleted.setVisibility(View.GONE);
            postViewFinished.setVisibility(View.GONE);
            continueExercise.setVisibility(View.GONE);
            startExercise.setVisibility(View.VISIBLE);
        } else {
            postViewCompleted.setVisibility(View.VISIBLE);
            postViewFinished.setVisibility(View.VISIBLE);
            startExercise.setVisibility(View.GONE);
            resultViewLayout.setVisibility(View.GONE);
            continueExercise.setVisibility(View.VISIBLE);
            continueExercise.setText(getString(R.string.continue_));
            // Only the Continue layout wires this fragment's onClick.
            continueExercise.setOnClickListener(this);
        }
        resultsViewList = mainView.findViewById(R.id.results_list); //List with exercise chosen in corresponding day
        resultsViewList.setLayoutManager(new LinearLayoutManager(getActivity()));
        exerciseListAdapter = new ExerciseListAdapter(getActivity(), exercises);
        resultsViewList.setAdapter(exerciseListAdapter);
    }

    private View.OnClickListener startClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The unlock check and the subscription title both use the id plus one.
            if (currentDay == null || currentDay.getSessionId() >= count) { //Extra guard if day is null
                return;
            }
            if (AccessUtil.isCurrentSessionUnlocked(currentDay.getSessionId() + 1)) {
                ((ExerciseActivity) getActivity()).start(currentDay);
                finish();
            } else {
                showSubscribePackageDialog();
            }


        }
    };

    private void showSubscribePackageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View packageSubscriptionView = getLayoutInflater().inflate(R.layout.dialog_subscribe_package, null);
        builder.setView(packageSubscriptionView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        TextView titleTextView = packageSubscriptionView.findViewById(R.id.txt_subscription_title);
        Button noButton = packageSubscriptionView.findViewById(R.id.no_button);

        // With a Chinese default language the layout's own title is kept; other languages format
        // subscribe_popup with the next day number.
        if (!Locale.getDefault().getLanguage().equals("zh")) {
            titleTextView.setText(String.format(Locale.getDefault(), getString(R.string.subscribe_popup), currentDay.getSessionId() + 1));
        }

        noButton.setOnClickListener(v -> {
            dialog.hide();
            pager.setCurrentItem(0);
        });
        Button subscribeButton = packageSubscriptionView.findViewById(R.id.subscribe_button);
        subscribeButton.setOnClickListener(v -> {
            dialog.hide();
            // Both buttons hide the dialog first; subscribing opens the purchase screen through
            // BaseFragment.
            startPurchaseActivity();
        });
    }

    private void finish() { //Remove just added fragment
        Activity activity = getActivity();
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, where commit would throw; nothing happens while the activity is finishing.
        if (activity instanceof AppCompatActivity
                && !activity.isFinishing()) {
            ((AppCompatActivity) activity).getSupportFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.finished_continue) { // It's time to move forward with the next session
            // Advances the stored row with wrap-around: with 30 rows, 5 becomes 6 and 29 becomes
            // 0.
            int current = Preference.getCurrentExerciseRow();
            if (current == databaseAccess.getSessionsData().getRows().size() - 1) {
                current = 0;
            } else {
                current++;
            }
            Preference.saveCurrentExerciseRow(current); //We'll use it later
            ((ExerciseActivity) getActivity()).continueSession(); //Come back on workout page
        }

    }

    /**
     * @param results      results from database
     * @param completedIds date widh completed workouts
     * @return list of {@link DayModel}
     */
    private List<DayModel> buildDaysList(List<Result> results, List<Integer> completedIds) {
        List<DayModel> dayModels = new ArrayList<>();
        //Load sessions, exercises from DB
        Table session = databaseAccess.getSessionsData();
        List<Exercise> exercisesFromDB = databaseAccess.getExerciseData();
        for (TableRow sessionRow : session.getRows()) { //Run all days
            int currentDay = sessionRow.getSessionId();
            // A day counts as done when its session id is in completedIds. Each DayModel is given
            // the row's id minus one, so row id 3 yields 2.
            boolean completed = completedIds.contains(currentDay);
            List<Exercise> exercises = ExerciseUtils.defineExercises(exercisesFromDB, sessionRow, results);//Get Details from session
            dayModels.add(new DayModel(completed, currentDay - 1, exercises, getString(R.string.day_text)));
        }
        return dayModels;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaySelected(DayModel day) { //One of the days chosen
        // Storing the day lets startClick start whichever day is shown; the list is refreshed only
        // once the views exist.
        currentDay = day;
        if (resultsViewList != null) {
            exercises.clear();
            exercises.addAll(day.getExercises());
            exerciseListAdapter.notifyDataSetChanged();
            YoYo.with(Techniques.FadeIn).playOn(resultsViewList);
        }
    }


    private void noResultsBuild() { //We have No Results --> Show days without results
        // Completion marks come from the loaded sessions, but no results are passed.
        List<DayModel> dayModels = buildDaysList(new ArrayList<>(), completed);
        int position = Preference.getCurrentExerciseRow();
        updateDaysView(position, dayModels);
    }

    private void buildCompleteList() {
        // No day is marked done here; only the just-finished day swaps in the argument day's
        // exercises, which carry their completion state.
        List<DayModel> dayModels = buildDaysList(new ArrayList<>(), new ArrayList<>()); //Build empty list
        for (DayModel dayModel : dayModels) {//Replace data from current day
            if (dayModel.getSessionId() == currentDay.getSessionId()) {
                dayModel.replaceExercises(currentDay.getExercises());
                break;
            }
        }
        int position = Preference.getCurrentExerciseRow();
        updateDaysView(position, dayModels);

    }

    /**
     * position is the stored exercise row and must be a valid index into dayModels. Two pages on
     * each side stay loaded, swiping is allowed only in Start state, and onDaySelected is called
     * directly so the list matches the first page without waiting for an event.
     */
    private void updateDaysView(int position, List<DayModel> dayModels) {
        pager = mainView.findViewById(R.id.post_result_days);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
        pager.setOffscreenPageLimit(2);
        dayListAdapter = new DayAdapter(dayModels, pager, getActivity());
        pager.setAdapter(dayListAdapter);
        pager.setCurrentItem(position);
        pager.setPagingEnabled(state);
        onDaySelected(dayModels.get(position));
    }

    @Override
    public void onQueryData(List<Result> results) { // If we have any results from DB.It means some workouts run
        // Results can arrive after the fragment has left its activity; in that case nothing is
        // built.
        if (!isAdded()) {
            return;
        }
        int position = Preference.getCurrentExerciseRow();
        List<DayModel> dayModels = buildDaysList(results, completed);
        progressView.setVisibility(View.GONE);
        updateDaysView(position, dayModels);
    }

    public boolean isFinish() {
        // True only for the Continue layout with a day argument, the case where a session has just
        // ended.
        return !state && currentDay != null;
    }

    private void showHowEnjoyingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_how_enjoing, null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();

        view.findViewById(R.id.bad_image).setOnClickListener(v -> {
            // Bad and normal both clear the flag; only good sets it, which enables the review
            // dialog on the later day.
            Preference.setUserEnjoying(false);
            dialog.hide();
        });

        view.findViewById(R.id.normal_image).setOnClickListener(v -> {
            Preference.setUserEnjoying(false);
            dialog.hide();
        });

        view.findViewById(R.id.good_image).setOnClickListener(v -> {
            Preference.setUserEnjoying(true);
            dialog.hide();
        });
    }

    private void showLeaveReviewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_leave_review, null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();

        view.findViewById(R.id.no_button).setOnClickListener(v -> dialog.hide());

        view.findViewById(R.id.leave_review_button).setOnClickListener(v -> {
            openOnGooglePlay(null);
            dialog.hide();
        });
    }

}
