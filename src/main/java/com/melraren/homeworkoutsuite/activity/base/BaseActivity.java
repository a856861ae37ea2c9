/*
 * Base of the app's screens, giving them fragment placement, store links, navigation to the
 * exercise and subscription screens, and error toasts. Error toasts need initSnackBars first;
 * feedbackRequest turns a permission result into either the action or a notice.
 */
package com.melraren.homeworkoutsuite.activity.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.ExerciseActivity;
import com.melraren.homeworkoutsuite.activity.SubscriptionsActivity;

/**
 * Shared helpers of the app's screens: fragment placement, store and screen navigation, and
 * error messages.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String MARKET_PREFIX = "market://";
    private static final String WEB_STORE_PREFIX = "https://play.google.com/store/apps/";

    /**
     * The view error messages belong to. Material's Snackbar is not available, so messages are
     * Toasts made from this view's context.
     */
    private View mSnackBarView;

    /**
     * Adds the fragment over the container's content and onto the back stack, so Back returns to
     * what was under it.
     */
    public void placeFragment(int containerId, Fragment fragment) {
        // Uses a plain commit, so unlike the three-argument overload it is meant for calls made
        // before the state is saved.
        getSupportFragmentManager()
                .beginTransaction()
                .add(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Replaces the container's fragment, so the new one covers the old. State loss is allowed
     * because workout timers may call this after the state was saved.
     */
    public void placeFragment(int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens a store page: this app's when link is null. Without a store app, the same page opens
     * on the web.
     */
    public void openPlayStore(@Nullable String link) {
        // A caller's link is retried on the web only when it starts with MARKET_PREFIX; otherwise
        // the fallback opens the same URI again.
        final String uri = link != null ? link : MARKET_PREFIX + "details?id=" + getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles the market scheme, for example on a device without the
            // store app.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri.replace(MARKET_PREFIX, WEB_STORE_PREFIX))));
        }
    }

    public void startPurchaseActivity() {
        startActivity(new Intent(this, SubscriptionsActivity.class));
    }

    public void startExercise() {
        startActivity(new Intent(this, ExerciseActivity.class));
    }

    public void initSnackBars(View view) {
        mSnackBarView = view;
    }

    /**
     * Shows the message, or a generic error when it is null. initSnackBars must be called first.
     */
    public void showErrorSnackBar(@Nullable String message) {
        // Uses the registered view's context; before initSnackBars the field is null and this
        // throws.
        Toast.makeText(mSnackBarView.getContext(),
                message != null ? message : getString(R.string.error_default),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Runs the action if the permission was granted; otherwise tells the user why it is needed.
     */
    public void feedbackRequest(Activity activity, int[] grantResults, Runnable action) {
        // Only the first result is checked, and an empty array, as in a cancelled request, counts
        // as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            action.run();
        } else {
            Toast.makeText(activity, R.string.permission_storage_needed, Toast.LENGTH_LONG).show();
        }
    }
}
