/*
 * Base class for the app's fragments that forwards Play Store, purchase and support-mail requests
 * to the hosting activity or to EmailUtil.
 */
package com.melraren.homeworkoutsuite.fragments.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melraren.homeworkoutsuite.activity.base.BaseActivity;
import com.melraren.homeworkoutsuite.utils.EmailUtil;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void openOnGooglePlay(@Nullable String link) {
        FragmentActivity fragmentActivity = getActivity();
        // The request is dropped when the host is not a BaseActivity, including when the fragment
        // is detached and getActivity is null.
        if (fragmentActivity instanceof  BaseActivity) {
            ((BaseActivity)fragmentActivity).openPlayStore(link);
        }
    }

    protected void startPurchaseActivity() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseActivity) {
            ((BaseActivity)fragmentActivity).startPurchaseActivity();
        }
    }

    protected void sendSupportMail() {
        EmailUtil.sendSupportMail(getContext());
    }
}
