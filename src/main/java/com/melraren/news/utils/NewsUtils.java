/*
 * Keeps one boolean in a private preferences file. shouldShow is true until markAsShown writes the
 * flag, and nothing here clears it again.
 */
package com.melraren.news.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the news was opened, so its button shows only until then.
 */
public final class NewsUtils {

    private static final String PREFS = "news";
    private static final String KEY_SHOWN = "news_shown";

    private NewsUtils() {
    }

    public static boolean shouldShow(Context context) {
        return !prefs(context).getBoolean(KEY_SHOWN, false);
    }

    public static void markAsShown(Context context) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a following shouldShow already returns false.
        prefs(context).edit().putBoolean(KEY_SHOWN, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
