package com.melraren.homeworkoutsuite.model;

/**
 * One row of the results table: a count done for an exercise (target holds the count) on a date.
 */
public class Result extends Exercise {

    private long date;
    private int sessionId;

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

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }
}
