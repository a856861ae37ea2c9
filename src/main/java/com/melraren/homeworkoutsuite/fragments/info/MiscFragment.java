/*
 * Reuses the text page but fills it with misc_text, formatted with the build's version name as its
 * argument.
 */
package com.melraren.homeworkoutsuite.fragments.info;

import com.melraren.homeworkoutsuite.BuildConfig;
import com.melraren.homeworkoutsuite.R;

/**
 * Plain information about the app, such as its version.
 */
public class MiscFragment extends InfoFragment {

    @Override
    protected String pageText() {
        return getString(R.string.misc_text, BuildConfig.VERSION_NAME);
    }
}
