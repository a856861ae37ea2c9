/*
 * Compares a flavour name with fixed strings. Calling equals on the literal makes a null flavour
 * return false.
 */
package com.melraren.homeworkoutsuite.utils;

/**
 * Flavour checks. This app is built as the "fatLoss" flavour.
 */
public class CommUtils {

    public static boolean isYoga(String flavor) {
        return "yoga".equals(flavor);
    }

    public static boolean isPilates(String flavor) {
        return "pilates".equals(flavor);
    }

    public static boolean isYogaOrPilates(String flavor) {
        return isYoga(flavor) || isPilates(flavor);
    }
}
