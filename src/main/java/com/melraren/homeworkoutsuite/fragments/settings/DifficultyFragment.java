/*
 * Lists difficulty labels read from resources. When one is tapped, it stores the seconds at the
 * same index as the countdown in Preference and refreshes the line that shows the current value.
 * Labels and seconds are two resource arrays, read together each time the view is built.
 */
package com.melraren.homeworkoutsuite.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.adapter.MenuAdapter;
import com.melraren.homeworkoutsuite.fragments.base.BaseFragment;
import com.melraren.homeworkoutsuite.utils.Preference;

import java.util.Arrays;
import java.util.List;

/**
 * Chooses the seconds of a timed exercise, which ExerciseController reads as its countdown.
 */
public class DifficultyFragment extends BaseFragment implements MenuAdapter.OnItemSelectedListener {

    /**
     * A fixed-size list from Arrays.asList; only indexOf is used on it.
     */
    private List<String> levels;
    private int[] seconds;
    private TextView current;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_difficulty, container, false);
        levels = Arrays.asList(getResources().getStringArray(R.array.difficulty_levels));
        // Parallel to the levels.
        seconds = getResources().getIntArray(R.array.difficulty_seconds);

        current = view.findViewById(R.id.difficulty_current);
        // Shown before any tap, so the line reflects the stored value, or 30 seconds if none was
        // ever set.
        showCurrent();

        RecyclerView list = view.findViewById(R.id.difficulty_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new MenuAdapter(levels, this));
        return view;
    }

    @Override
    public void onItemClick(String item) {
        // The tapped label's index picks its seconds: tapping the second label stores seconds[1].
        // Both arrays must have the same length and order. With duplicate labels, the first
        // label's seconds are used.
        Preference.setCountDown(seconds[levels.indexOf(item)]);
        showCurrent();
    }

    private void showCurrent() {
        // Reads the value back from Preference rather than using the tapped one, so the text
        // always shows what was stored.
        current.setText(getString(R.string.difficulty_current, Preference.getCountDown()));
    }
}
