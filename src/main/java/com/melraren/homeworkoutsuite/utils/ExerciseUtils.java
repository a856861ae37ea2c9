/*
 * Turns a session row into the day's own exercise copies, ordered as the row lists them.
 */
package com.melraren.homeworkoutsuite.utils;

import com.melraren.homeworkoutsuite.model.Exercise;
import com.melraren.homeworkoutsuite.model.Result;
import com.melraren.homeworkoutsuite.model.TableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a day's exercise list from the loaded exercises.
 */
public class ExerciseUtils {

    /**
     * Copies the session's exercises in its order. A copy whose exercise has results gets the
     * count of the latest one as its target, so the preview shows the last count done.
     */
    public static List<Exercise> defineExercises(List<Exercise> fromDb, TableRow session,
                                                 List<Result> results) {
        List<Exercise> exercises = new ArrayList<>();
        // Example: ids [4, 2] and results for id 4 dated 100 and 200 with counts 10 and 12; copy 4
        // gets target 12 and copy 2 keeps its expected target. Ids missing from fromDb are
        // skipped, and a repeated id gets two copies.
        for (int id : session.getExerciseIds()) {
            for (Exercise exercise : fromDb) {
                if (exercise.getExerciseId() == id) {
                    Exercise copy = new Exercise(exercise);
                    Result latest = null;
                    for (Result result : results) {
                        if (result.getExerciseId() == id
                                && (latest == null || result.getDate() > latest.getDate())) {
                            latest = result;
                        }
                    }
                    if (latest != null) {
                        copy.setTarget(latest.getTarget());
                    }
                    exercises.add(copy);
                    // Only the first loaded exercise with this id is used.
                    break;
                }
            }
        }
        return exercises;
    }
}
