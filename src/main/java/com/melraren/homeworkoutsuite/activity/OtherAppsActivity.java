/*
 * Lists the other apps by name and opens the store page of the tapped one. The name list feeds
 * MenuAdapter, which reports the tapped row's text back to onItemClick. That text is mapped to its
 * index and then to the link at the same index. Store opening, including the web fallback, is left
 * to BaseActivity.openPlayStore.
 */
package com.melraren.homeworkoutsuite.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.base.BaseActivity;
import com.melraren.homeworkoutsuite.adapter.MenuAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * The maker's other apps; a tap opens the app's store page.
 */
public class OtherAppsActivity extends BaseActivity implements MenuAdapter.OnItemSelectedListener {

    private List<String> mNames;
    private String[] mLinks;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Arrays.asList gives a fixed-size list backed by the array, which is enough because
        // MenuAdapter only reads it.
        mNames = Arrays.asList(getResources().getStringArray(R.array.other_apps_names));
        // Parallel to the names: the link at a name's index is that app's.
        mLinks = getResources().getStringArray(R.array.other_apps_links);

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MenuAdapter(mNames, this));
    }

    @Override
    public void onItemClick(String item) {
        // The text comes from mNames itself, so indexOf finds it; with equal names, the first
        // one's link is used.
        openPlayStore(mLinks[mNames.indexOf(item)]);
    }
}
