/*
 * Pages through the program's days, one page per DayModel, showing the day's title and a
 * completion mark. The constructor hooks the pager so every page selection posts that page's
 * DayModel to the default EventBus for whoever listens. Pages are plain views, added and removed
 * by the pager callbacks.
 */
package com.melraren.homeworkoutsuite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.model.DayModel;
import com.melraren.homeworkoutsuite.view.HWPager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * One page per day of the program. Selecting a page posts its {@link DayModel} on the EventBus.
 */
public class DayAdapter extends PagerAdapter {

    private final List<DayModel> mDays;
    private final Context mContext;

    public DayAdapter(List<DayModel> days, HWPager pager, Context context) {
        mDays = days;
        mContext = context;
        // The listener posts the list's own element, so subscribers get the same DayModel instance
        // the page was built from.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                EventBus.getDefault().post(mDays.get(position));
            }
        });
    }

    @Override
    public int getCount() {
        return mDays.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        DayModel day = mDays.get(position);
        View page = LayoutInflater.from(mContext).inflate(R.layout.item_day, container, false);
        // Session ids start at 0, days are shown from 1.
        TextView title = page.findViewById(R.id.day_title);
        // For example, day text "Day" with session id 0 reads "Day 1".
        title.setText(day.getDayText() + " " + (day.getSessionId() + 1));
        page.findViewById(R.id.day_status)
                .setVisibility(day.isCompleted() ? View.VISIBLE : View.GONE);
        // The pager expects instantiateItem to add the page to the container itself.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
