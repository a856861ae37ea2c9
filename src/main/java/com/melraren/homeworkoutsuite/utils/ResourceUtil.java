/*
 * Returns flavour-dependent resource ids; here every context gets the same home title drawable.
 */
package com.melraren.homeworkoutsuite.utils;

import android.content.Context;

import com.melraren.homeworkoutsuite.R;

/**
 * Resources that depend on the app's flavour. Only fatLoss is built, so it has one title.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getHomeTitleDrawableId(Context context) {
        return R.drawable.home_title;
    }
}
