/*
 * Pairs a session id with its ordered exercise ids and never changes them afterwards.
 * ExerciseUtils walks these ids to build a day's exercises in this order. The list reference is
 * kept as given.
 */
package com.melraren.homeworkoutsuite.model;

import java.util.List;

/**
 * One session (day) of the exercise database: its id (from 1) and its exercise ids in order.
 */
public class TableRow {

    private final int sessionId;
    private final List<Integer> exerciseIds;

    public TableRow(int sessionId, List<Integer> exerciseIds) {
        this.sessionId = sessionId;
        this.exerciseIds = exerciseIds;
    }

    public int getSessionId() {
        return sessionId;
    }

    public List<Integer> getExerciseIds() {
        return exerciseIds;
    }
}
