/*
 * Carries one exercise's fixed data (id, name, description, unit, expected target and picture
 * names) plus its progress in a session: the current target, a done count and a done flag. target
 * starts at expectedTarget and may be overwritten later, for example by ExerciseUtils with the
 * latest result's count. The copy constructor lets each day hold its own instances, and Parcelable
 * lets an exercise travel inside a DayModel.
 */
package com.melraren.homeworkoutsuite.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One exercise of a day. complete is the unit shown after a count (e.g. "reps"); pictures are
 * file names under assets/exercise/.
 */
public class Exercise implements Parcelable {

    /**
     * Matched against the ids listed in a TableRow.
     */
    private int exerciseId;
    private String name;
    private String description;
    private String complete;
    /**
     * The target from the loaded data; target is the value that is shown and changed.
     */
    private int expectedTarget;
    private int target;
    private int countCompleted;
    private boolean completed;
    private List<String> pictures = new ArrayList<>();

    /**
     * Leaves the fields at their defaults and pictures empty, for setters to fill.
     */
    public Exercise() {
    }

    public Exercise(int exerciseId, String name, String description, String complete,
                    int expectedTarget, List<String> pictures) {
        this.exerciseId = exerciseId;
        this.name = name;
        this.description = description;
        this.complete = complete;
        this.expectedTarget = expectedTarget;
        // Starts equal to the expected target, for example 12 and 12, until setTarget changes it.
        this.target = expectedTarget;
        this.pictures = pictures;
    }

    /**
     * A copy, so a day's exercises can be changed without touching the loaded ones.
     */
    public Exercise(Exercise other) {
        // The picture list is copied into a new ArrayList, so edits to one copy's list don't reach
        // the other. The strings themselves are shared, which is harmless because they can't
        // change.
        this(other.exerciseId, other.name, other.description, other.complete,
                other.expectedTarget, new ArrayList<>(other.pictures));
        // Progress fields are set after the delegated constructor, which resets target to
        // expectedTarget.
        target = other.target;
        countCompleted = other.countCompleted;
        completed = other.completed;
    }

    protected Exercise(Parcel in) {
        exerciseId = in.readInt();
        name = in.readString();
        description = in.readString();
        complete = in.readString();
        expectedTarget = in.readInt();
        target = in.readInt();
        countCompleted = in.readInt();
        completed = in.readByte() != 0;
        // Fills the list from the field initializer. The reads above must stay in writeToParcel's
        // order.
        in.readStringList(pictures);
    }

    public static final Creator<Exercise> CREATOR = new Creator<Exercise>() {
        @Override
        public Exercise createFromParcel(Parcel in) {
            return new Exercise(in);
        }

        @Override
        public Exercise[] newArray(int size) {
            return new Exercise[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(exerciseId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(complete);
        dest.writeInt(expectedTarget);
        dest.writeInt(target);
        dest.writeInt(countCompleted);
        // Written as 1 or 0 and read back as true when non-zero.
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeStringList(pictures);
    }

    public int getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(int exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public int getExpectedTarget() {
        return expectedTarget;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getCountCompleted() {
        return countCompleted;
    }

    public void setCountCompleted(int countCompleted) {
        this.countCompleted = countCompleted;
    }

    /**
     * Whether the exercise was done in this session (not the unit, see getComplete).
     */
    public boolean isComplete() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Returns the held list itself, so changes to it show up in this exercise.
     */
    public List<String> getPictures() {
        return pictures;
    }
}
