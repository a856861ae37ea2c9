/*
 * Inflates the feedback page and wires its two buttons to helpers inherited from BaseFragment: one
 * sends a support mail and the other opens a store page. The fragment keeps no state of its own.
 */
package com.melraren.homeworkoutsuite.fragments.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.fragments.base.BaseFragment;

/**
 * Mail support, or rate this app on its store page.
 */
public class FeedbackFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        // The lambdas call the inherited helpers on each tap, so they run against the fragment as
        // it is at click time.
        view.findViewById(R.id.feedback_send).setOnClickListener(v -> sendSupportMail());
        // null opens this app's own page.
        view.findViewById(R.id.feedback_rate).setOnClickListener(v -> openOnGooglePlay(null));
        return view;
    }
}
