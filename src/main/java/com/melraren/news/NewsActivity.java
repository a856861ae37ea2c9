/*
 * Shows the news layout and takes the screen title from a string extra of the starting intent, so
 * the caller decides the heading.
 */
package com.melraren.news;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melraren.homeworkoutsuite.R;

/**
 * Shows the makers' news under the title passed in the "from.the.makers.key" extra.
 */
public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        setTitle(getIntent().getStringExtra("from.the.makers.key"));
    }
}
