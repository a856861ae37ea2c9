/*
 * Builds a mail intent addressed to the support address from resources and starts it through a
 * chooser.
 */
package com.melraren.homeworkoutsuite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melraren.homeworkoutsuite.BuildConfig;
import com.melraren.homeworkoutsuite.R;

public class EmailUtil {

    /**
     * Opens a chooser of mail apps with a message to support. The subject names the app and its
     * version, so replies can tell which build is meant.
     */
    public static void sendSupportMail(Context context) {
        // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.support_email)));
        // support_subject takes two arguments, the app name and the version name, in that order.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.support_subject,
                context.getString(R.string.app_name), BuildConfig.VERSION_NAME));

        Intent chooser = Intent.createChooser(intent, context.getString(R.string.send_feedback));
        // Outside an activity there is no task to start the chooser in.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
