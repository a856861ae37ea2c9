/*
 * Wraps one AlphaAnimation bound to a single view; start and cancel can be called repeatedly on
 * the same instance.
 */
package com.melraren.homeworkoutsuite.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Blinks a text view (fades it out and in again) until cancelled. Used on the paused countdown.
 */
public class AnimationBlink {

    private static final long BLINK_DURATION = 500;

    private final TextView mView;
    private final Animation mAnimation;

    public AnimationBlink(TextView view) {
        mView = view;
        mAnimation = new AlphaAnimation(1f, 0f);
        mAnimation.setDuration(BLINK_DURATION);
        mAnimation.setRepeatMode(Animation.REVERSE);
        // With REVERSE and INFINITE, one 500 ms run fades out and the next fades back in, so a
        // full blink takes one second.
        mAnimation.setRepeatCount(Animation.INFINITE);
    }

    public void start() {
        mView.startAnimation(mAnimation);
    }

    /**
     * Stops the blinking. Clearing the animation draws the view fully visible again.
     */
    public void cancel() {
        mView.clearAnimation();
    }
}
