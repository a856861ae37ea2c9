/*
 * Shows stored exercise results for the past seven days, the past month or in total.
 * ProviderRequestHelper loads them through the content resolver and returns them in onQueryData,
 * which refills the list that the adapter shows. Reset asks for confirmation first; OK calls
 * onDone(true), which passes the reset to ProviderRequestHelper. onDone(false) empties the list.
 */
package com.melraren.homeworkoutsuite.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.base.BaseActivity;
import com.melraren.homeworkoutsuite.adapter.ExerciseListAdapter;
import com.melraren.homeworkoutsuite.model.Result;
import com.melraren.homeworkoutsuite.provider.ProviderRequestHelper;
import com.melraren.homeworkoutsuite.view.RegularText;

import java.util.ArrayList;
import java.util.List;

public class ResultsActivity extends BaseActivity implements View.OnClickListener,
        ProviderRequestHelper.ResultsCallback, Result.OnResetData {


    private ExerciseListAdapter mAdapter;

    private RecyclerView        mList;

    /**
     * Holds the period currently shown; it starts at TOTAL to match the first load in onCreate,
     * and formTitle reads it.
     */
    private Result.ResultType      mState   = Result.ResultType.TOTAL;
    private RegularText           mTitle;

    /**
     * The adapter holds this same list, so it is changed in place with clear and addAll and never
     * replaced; a new list would leave the adapter showing stale rows.
     */
    private List<Result> dataList = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        initViews();
        // Order matters: initViews must set mList and mTitle before initData uses them, and the
        // adapter must exist before results can arrive.
        initData();
        loadResults(Result.ResultType.TOTAL);
    }

    private void loadResults(final Result.ResultType type) {
        ProviderRequestHelper.loadResults(getContentResolver(), this, type);
    }

    private void initData() {
        setTitle();
        mAdapter = new ExerciseListAdapter(this, dataList);
        mList.setAdapter(mAdapter);
    }

    private void initViews() {
        mList = findViewById(R.id.results_list);
        mList.setLayoutManager(new LinearLayoutManager(this));

        mTitle = findViewById(R.id.results_title);
        RegularText seven = findViewById(R.id.results_seven);
        RegularText month = findViewById(R.id.results_month);
        RegularText total = findViewById(R.id.results_total);

        RegularText reset = findViewById(R.id.results_reset);
        seven.setOnClickListener(this);
        reset.setOnClickListener(this);
        month.setOnClickListener(this);
        total.setOnClickListener(this);
    }

    private String formTitle() {
        switch (mState) {
            case SEVEN:
                return getString(R.string.past_seven);
            case MONTH:
                return getString(R.string.past_month);
            case TOTAL:
                return getString(R.string.total);
        }
        return null;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.results_seven:
                // The assignment updates mState before the load starts, so the title set after the
                // switch matches the requested period.
                loadResults(mState = Result.ResultType.SEVEN);
                break;
            case R.id.results_month:
                loadResults(mState = Result.ResultType.MONTH);
                break;
            case R.id.results_total:
                loadResults(mState = Result.ResultType.TOTAL);
                break;
            case R.id.results_reset:
                resetResults(this);
                break;
        }
        // Runs after every click, including reset, where mState is unchanged and the title stays
        // the same.
        setTitle();
    }

    private void setTitle() {
        mTitle.setText(formTitle());
    }

    @Override
    public void onDone(final boolean clear) {
        if (clear) {
            ProviderRequestHelper.resetResults(this, getContentResolver());
        } else {
            dataList.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQueryData(final List<Result> data) {
        dataList.clear();
        dataList.addAll(data);
        mAdapter.notifyDataSetChanged();
        // The fade-in plays only when there are rows, so an empty result updates the list without
        // an animation.
        if (!dataList.isEmpty()) {
            YoYo.with(Techniques.FadeIn).playOn(mList);
        }
    }

    private void resetResults(final Result.OnResetData callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ResultsActivity.this);
        builder.setMessage(getString(R.string.results_question));
        // Only an OK button is set. Closing the dialog any other way leaves the results untouched.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            callback.onDone(true);
        });
        builder.show();
    }
}
