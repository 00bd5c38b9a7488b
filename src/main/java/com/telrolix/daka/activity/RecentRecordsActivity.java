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

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Screen showing a weekly completion chart and a list of cards for recent weeks.
 */
public final class RecentRecordsActivity extends android.support.v7.app.AppCompatActivity {
    public HabitRepository habitService;
    public RecordService recordService;
    private HashMap viewCache;

    /**
     * Looks a view up once and caches it by id. A null result is stored too, but it reads back as
     * null, so that id is searched again on every call.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_recent_records);
        HabitRepository.Companion companion2 = HabitRepository.companion;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "this.applicationContext");
        this.habitService = companion2.getOrCreate(applicationContext);
        RecordService.Companion companion3 = RecordService.Companion;
        Context applicationContext2 = getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext2, "this.applicationContext");
        this.recordService = companion3.obtain(applicationContext2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkParameterIsNotNull(menuItem, "item");
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        // Sets the toolbar as the action bar with the up button shown and the title hidden.
        // onOptionsItemSelected closes the screen when up is pressed.
        super.onResume();
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        android.support.v7.app.ActionBar actionBar2 = getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setDisplayShowTitleEnabled(false);
        }
        HabitRepository habitRepository = this.habitService;
        if (habitRepository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("habitService");
        }
        RecordService recordService = this.recordService;
        if (recordService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recordService");
        }
        List list = kotlin.collections.CollectionsKt.toMutableList((Collection) HabitStatsKt.getWeeklyPercentages(habitRepository, recordService));
        Context context = (Context) this;
        StatsChartView statsChartView = new StatsChartView(context, null);
        // -1 is MATCH_PARENT, so the chart fills the head block in both directions.
        statsChartView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        statsChartView.setStats(list);
        ((LinearLayout) findCachedView(R.id.head_stats_block)).removeAllViews();
        ((LinearLayout) findCachedView(R.id.head_stats_block)).addView(statsChartView);
        // The animation starts only after the chart has its stats and has been added to the
        // layout.
        statsChartView.startCoverAnimation();
        RecyclerView recrentHistoryList = (RecyclerView) findCachedView(R.id.recrent_history_list);
        Intrinsics.checkExpressionValueIsNotNull(recrentHistoryList, "recrent_history_list");
        // The list needs a layout manager before the adapter below can show any rows.
        recrentHistoryList.setLayoutManager(new LinearLayoutManager(context));

        ((RecyclerView) findCachedView(R.id.recrent_history_list)).setHasFixedSize(true);

        RecyclerView recrentHistoryList2 = (RecyclerView) findCachedView(R.id.recrent_history_list);
        Intrinsics.checkExpressionValueIsNotNull(recrentHistoryList2, "recrent_history_list");
        recrentHistoryList2.setAdapter(new DayCardAdapter(context, kotlin.collections.CollectionsKt.reversed((Iterable) HabitStatsKt.getLastWeekStarts())));
    }
}
