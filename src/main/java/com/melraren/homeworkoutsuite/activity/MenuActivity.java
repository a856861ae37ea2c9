/*
 * Shows the settings menu as a RecyclerView list. The string array is chosen by build flavor. When
 * an item is tapped, its label is compared with localized string resources to pick either a new
 * activity or a fragment placed in R.id.container.
 */
package com.melraren.homeworkoutsuite.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.homeworkoutsuite.BuildConfig;
import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.base.BaseActivity;
import com.melraren.homeworkoutsuite.adapter.MenuAdapter;
import com.melraren.homeworkoutsuite.fragments.info.FeedbackFragment;
import com.melraren.homeworkoutsuite.fragments.info.InfoFragment;
import com.melraren.homeworkoutsuite.fragments.info.MiscFragment;
import com.melraren.homeworkoutsuite.fragments.settings.DifficultyFragment;
import com.melraren.homeworkoutsuite.fragments.settings.MusicFragment;
import com.melraren.homeworkoutsuite.fragments.settings.ReminderFragment;
import com.melraren.homeworkoutsuite.utils.CommUtils;

import java.util.Arrays;
import java.util.List;

public class MenuActivity extends BaseActivity implements MenuAdapter.OnItemSelectedListener {


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<String> menuItems;
        // Yoga/pilates flavors get their own item array, so the items offered differ by flavor.
        if (CommUtils.isYogaOrPilates(BuildConfig.FLAVOR)) {
            menuItems = Arrays.asList(getResources().getStringArray(R.array.menu_items_yoga_or_pilates));
        } else {
            menuItems = Arrays.asList(getResources().getStringArray(R.array.menu_items));
        }
        MenuAdapter menuAdapter = new MenuAdapter(menuItems, this);
        recyclerView.setAdapter(menuAdapter);
    }

    @Override
    public void onItemClick(String item) {
        // The match is done on the displayed text, so each array entry must equal the
        // corresponding string resource exactly; a label that matches none of them does nothing.
        if (item.equals(getString(R.string.subscriptions))) {
            startActivity(new Intent(this, SubscriptionsActivity.class));
        } else if (item.equals(getString(R.string.sessions))) {
            startActivity(new Intent(this, SessionSelectActivity.class));
        } else if (item.equals(getString(R.string.music))) {
            // Settings and info items open as fragments inside this activity. Subscriptions,
            // sessions and other apps open separate activities.
            placeFragment(R.id.container, new MusicFragment());
        } else if (item.equals(getString(R.string.difficulty))) {
            placeFragment(R.id.container, new DifficultyFragment());
        } else if (item.equals(getString(R.string.reminder))) {
            placeFragment(R.id.container, new ReminderFragment());
        } else if (item.equals(getString(R.string.general_info))) {
            placeFragment(R.id.container, new InfoFragment());
        } else if (item.equals(getString(R.string.feedback))) {
            placeFragment(R.id.container, new FeedbackFragment());
        } else if (item.equals(getString(R.string.misc))) {
            placeFragment(R.id.container, new MiscFragment());
        } else if (item.equals(getString(R.string.title_activity_other_apps))) {
            startActivity(new Intent(this, OtherAppsActivity.class));
        }
    }
}
