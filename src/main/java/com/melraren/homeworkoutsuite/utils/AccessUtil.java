/*
 * One rule gates the days: free days are always open and the rest depend on the stored
 * subscription flag.
 */
package com.melraren.homeworkoutsuite.utils;

/**
 * Decides which days of the program may be started.
 */
public class AccessUtil {

    /**
     * Days 1 to FREE_DAYS are open to everyone.
     */
    public static final int FREE_DAYS = 3;

    /**
     * @param dayNumber 1-based day number
     * @return true for a free day, or for any day once the user is subscribed
     */
    public static boolean isCurrentSessionUnlocked(int dayNumber) {
        // Example: day 3 is open; day 4 opens only when isSubscribed is true.
        return dayNumber <= FREE_DAYS || Preference.isSubscribed();
    }
}
