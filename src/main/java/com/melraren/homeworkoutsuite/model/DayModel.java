/*
 * Holds one day of the program: whether it is done, its session index, its exercise list and its
 * display text. It is Parcelable so it can travel in a Bundle or Intent. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order.
 */
package com.melraren.homeworkoutsuite.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of the program. sessionId is the session row id minus one.
 */
public class DayModel implements Parcelable {

    private boolean completed;
    private int sessionId;
    /**
     * Starts empty so the Parcel constructor can fill it in place; the public constructor replaces
     * it with the given list.
     */
    private List<Exercise> exercises = new ArrayList<>();
    private String dayText;

    public DayModel(boolean completed, int sessionId, List<Exercise> exercises, String dayText) {
        this.completed = completed;
        this.sessionId = sessionId;
        this.exercises = exercises;
        this.dayText = dayText;
    }

    protected DayModel(Parcel in) {
        completed = in.readByte() != 0;
        sessionId = in.readInt();
        // Fills the list created by the field initializer, building each entry through
        // Exercise.CREATOR.
        in.readTypedList(exercises, Exercise.CREATOR);
        dayText = in.readString();
    }

    public static final Creator<DayModel> CREATOR = new Creator<DayModel>() {
        @Override
        public DayModel createFromParcel(Parcel in) {
            return new DayModel(in);
        }

        @Override
        public DayModel[] newArray(int size) {
            return new DayModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 or 0, and is read back as true when non-zero.
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeInt(sessionId);
        dest.writeTypedList(exercises);
        dest.writeString(dayText);
    }

    public boolean isCompleted() {
        return completed;
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Returns the held list itself, so a caller that changes it changes this day.
     */
    public List<Exercise> getExercises() {
        return exercises;
    }

    /**
     * Swaps in the given list reference without copying it.
     */
    public void replaceExercises(List<Exercise> exercises) {
        this.exercises = exercises;
    }

    public String getDayText() {
        return dayText;
    }
}
