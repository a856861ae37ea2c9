/*
 * Reuses Exercise's fields for a stored result and adds the date the count was recorded.
 * ExerciseUtils compares these dates to pick the latest result.
 */
package com.melraren.homeworkoutsuite.model;

/**
 * One row of the results table: a count done for an exercise (target holds the count) on a date.
 */
public class Result extends Exercise {

    private long date;

    public enum ResultType {
        SEVEN,
        MONTH,
        TOTAL
    }

    public interface OnResetData {
        void onDone(boolean clear);
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
