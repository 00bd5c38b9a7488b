/*
 * Shows a weekly statistics chart above a list of day cards. onCreate sets the layout and obtains
 * the habit repository and the record service through their factories with the application
 * context. onResume depends on both and rebuilds the toolbar, the chart and the list each time the
 * screen comes to the front.
 */
package com.telrolix.daka.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

import com.telrolix.daka.HabitStatsKt;
import com.telrolix.daka.R;
import com.telrolix.daka.chart.StatsChartView;
import com.telrolix.daka.database.HabitRepository;
import com.telrolix.daka.database.RecordService;

import java.util.HashMap;
import java.util.List;

public final class RecentRecordsActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Public and assigned in onCreate; onResume throws an uninitialized-property error if either
     * is still null.
     */
    public HabitRepository habitService;
    public RecordService recordService;
    private HashMap viewCache;

    /**
     * Caches views by id for the activity's lifetime, and nothing here clears it; that holds
     * because setContentView runs only once, in onCreate. A lookup that finds nothing stores null,
     * which reads back as a miss, so it is retried on the next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        viewCache.put(Integer.valueOf(id), found);
        return found;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_records);
        Context applicationContext = getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "this.applicationContext");
        this.habitService = HabitRepository.companion.getOrCreate(applicationContext);
        this.recordService = RecordService.Companion.obtain(applicationContext);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Only the toolbar's up arrow is handled, by closing the screen; other items return false
        // and are left unconsumed.
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        HabitRepository habitRepository = this.habitService;
        if (habitRepository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("habitService");
        }
        RecordService recordService = this.recordService;
        if (recordService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recordService");
        }
        // The weekly percentages are copied into a mutable list before being handed to the chart.
        List list = kotlin.collections.CollectionsKt.toMutableList(HabitStatsKt.getWeeklyPercentages(habitRepository, recordService));
        Context context = this;
        // A new chart is built on every resume, and clearing the head block before adding it keeps
        // earlier charts from piling up.
        StatsChartView statsChartView = new StatsChartView(context, null);
        // The chart fills the head block in both directions.
        statsChartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        statsChartView.setStats(list);
        ((LinearLayout) findCachedView(R.id.head_stats_block)).removeAllViews();
        ((LinearLayout) findCachedView(R.id.head_stats_block)).addView(statsChartView);
        statsChartView.startCoverAnimation();
        RecyclerView recentHistoryList = (RecyclerView) findCachedView(R.id.recrent_history_list);
        Intrinsics.checkExpressionValueIsNotNull(recentHistoryList, "recrent_history_list");
        // The setHasFixedSize(true) call that follows tells RecyclerView that adapter changes do
        // not alter its own size, so it can skip a full relayout.
        recentHistoryList.setLayoutManager(new LinearLayoutManager(context));

        ((RecyclerView) findCachedView(R.id.recrent_history_list)).setHasFixedSize(true);

        // The week starts are reversed before they reach the adapter, so the cards appear in the
        // opposite order to the one getLastWeekStarts returns.
        recentHistoryList.setAdapter(new DayCardAdapter(context, kotlin.collections.CollectionsKt.reversed(HabitStatsKt.getLastWeekStarts())));
    }
}
