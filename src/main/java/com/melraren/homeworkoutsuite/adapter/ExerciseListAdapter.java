/*
 * Binds a list of exercises or of results to rows that show the name and the target with the
 * complete text. The info line holds a result's date, a done mark for a completed exercise, or
 * nothing. Results are told apart at bind time by their type, so one adapter serves both screens.
 */
package com.melraren.homeworkoutsuite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.model.Exercise;
import com.melraren.homeworkoutsuite.model.Result;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of exercises (a day's list) or of results (the results screen): name, count and unit.
 * A result also shows its date; a done exercise shows a mark.
 */
public class ExerciseListAdapter extends RecyclerView.Adapter<ExerciseListAdapter.Holder> {

    private final Context mContext;
    private final List<? extends Exercise> mItems;
    /**
     * The date uses the device locale, with a medium date and a short time.
     */
    private final DateFormat mDateFormat =
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    public ExerciseListAdapter(Context context, List<? extends Exercise> items) {
        mContext = context;
        mItems = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_exercise, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Exercise exercise = mItems.get(position);
        holder.name.setText(exercise.getName());
        // For example, target 20 and complete text X read "20 X".
        holder.count.setText(exercise.getTarget() + " " + exercise.getComplete());
        // Results are checked first, so a result always shows its date, even when complete.
        if (exercise instanceof Result) {
            // The date is taken as milliseconds since the epoch, as RestFragment saves it with
            // System.currentTimeMillis.
            holder.info.setText(mDateFormat.format(new Date(((Result) exercise).getDate())));
            holder.info.setVisibility(View.VISIBLE);
        } else if (exercise.isComplete()) {
            holder.info.setText(R.string.exercise_done);
            holder.info.setVisibility(View.VISIBLE);
        } else {
            // Rows are recycled, so hiding the line keeps a reused row from showing an earlier
            // row's info.
            holder.info.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;
        final TextView info;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.exercise_row_name);
            count = view.findViewById(R.id.exercise_row_count);
            info = view.findViewById(R.id.exercise_row_info);
        }
    }
}
