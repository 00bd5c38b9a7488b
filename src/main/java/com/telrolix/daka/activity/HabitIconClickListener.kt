/*
 * Undoes today's records for a habit when its lit icon in the strip is tapped: deletes them, hides
 * the icon, rebuilds the status cards so the habit's card can show again, broadcasts the change
 * and refreshes the weekly chart.
 */
package com.telrolix.daka.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.telrolix.daka.R.id as Id
import com.telrolix.daka.HabitStatsKt
import com.telrolix.daka.chart.StatsChartView
import com.telrolix.daka.model.HabitStatus

internal class HabitIconClickListener(
        private val status: HabitStatus,
        private val fragment: HabitListFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.recordService.deleteTodayRecords(habitId = status.habitId)
        v.visibility = View.GONE
        fragment.refreshStatusBlock()

        val intent = Intent()
        intent.action = "com.telrolix.daka.RECORD_CHANGE"
        intent.putExtra("habitId", status.habitId)
        fragment.context?.sendBroadcast(intent)
        // Percentages are recomputed after the deletion, so the chart no longer counts today's
        // removed records.
        val child = fragment.view!!.findViewById<LinearLayout>(Id.head_stats_block).getChildAt(0)
        (child as StatsChartView).stats = HabitStatsKt.getWeeklyPercentages(fragment.habitService, fragment.recordService).toList()
    }
}
