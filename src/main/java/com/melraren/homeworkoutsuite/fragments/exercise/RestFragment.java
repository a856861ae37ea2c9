/*
 * Shows what comes next after an exercise, prefills the count field with the target and saves the
 * count on Continue. Saving tells the host ExerciseActivity through onSave, inserts a timestamped
 * result through ProviderRequestHelper, then asks the activity to show the next screen. The next
 * exercise's name, the target, the current Exercise and the session id travel in the arguments, so
 * they survive re-creation.
 */
package com.melraren.homeworkoutsuite.fragments.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.ExerciseActivity;
import com.melraren.homeworkoutsuite.fragments.base.BaseFragment;
import com.melraren.homeworkoutsuite.model.Exercise;
import com.melraren.homeworkoutsuite.provider.ProviderRequestHelper;

/**
 * Rest screen after an exercise's countdown. The user enters the count done, which is saved as a
 * result before moving on to the next exercise.
 */
public class RestFragment extends BaseFragment implements View.OnClickListener {

    private static final String NEXT = "next";
    private static final String TARGET = "target";
    private static final String EXERCISE = "exercise";
    private static final String SESSION = "session";
    /**
     * The next exercise name ExerciseActivity passes after the day's last exercise.
     */
    private static final String FINISH = "finish";

    private EditText mCount;

    /**
     * nextExercise equal to FINISH makes the screen say the day is finished instead of naming a
     * next exercise.
     */
    public static RestFragment instance(String nextExercise, int targetCount, Exercise current,
                                        int sessionId) {
        RestFragment fragment = new RestFragment();
        Bundle args = new Bundle();
        args.putString(NEXT, nextExercise);
        args.putInt(TARGET, targetCount);
        args.putParcelable(EXERCISE, current);
        args.putInt(SESSION, sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rest, container, false);
        String next = getArguments().getString(NEXT);
        TextView nextView = view.findViewById(R.id.rest_next);
        nextView.setText(FINISH.equals(next)
                ? getString(R.string.rest_day_finished) : getString(R.string.rest_next, next));
        mCount = view.findViewById(R.id.rest_count);
        // Prefilled with the target so the user only edits when the count differs.
        mCount.setText(String.valueOf(getArguments().getInt(TARGET)));
        view.findViewById(R.id.rest_continue).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Disabled at once so a double tap can neither save twice nor skip an exercise.
        v.setEnabled(false);
        // An empty or unparsable count is saved as 0.
        int count;
        try {
            // Surrounding spaces are trimmed, so " 12 " is saved as 12.
            count = Integer.parseInt(mCount.getText().toString().trim());
        } catch (NumberFormatException e) {
            count = 0;
        }
        Exercise current = getArguments().getParcelable(EXERCISE);
        // The cast requires the fragment to be hosted by ExerciseActivity.
        ExerciseActivity activity = (ExerciseActivity) getActivity();
        activity.onSave(current.getExerciseId(), count);
        // The timestamp saved here is the date ExerciseListAdapter shows for the result.
        ProviderRequestHelper.insertResult(activity.getContentResolver(),
                current.getExerciseId(), getArguments().getInt(SESSION), count,
                current.getComplete(), current.getName(), System.currentTimeMillis());
        // Called last so the screen only changes after the count was saved.
        activity.showNext(this);
    }
}
