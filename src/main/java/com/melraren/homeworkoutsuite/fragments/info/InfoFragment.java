/*
 * Shows one page of text. onCreateView inflates a shared text layout and fills its single TextView
 * from pageText, which subclasses override to put other text on the same layout.
 */
package com.melraren.homeworkoutsuite.fragments.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.fragments.base.BaseFragment;

/**
 * General information about the program. Subclasses show another text in the same page.
 */
public class InfoFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        ((TextView) view.findViewById(R.id.text)).setText(pageText());
        return view;
    }

    /**
     * Hook called once per view creation from onCreateView. The fragment is attached then, so
     * getString works. Overrides must produce their text without relying on later lifecycle steps.
     */
    protected String pageText() {
        return getString(R.string.general_info_text);
    }
}
