/*
 * Saves a completion record when a habit card's checkbox changes, then updates the screen: the
 * card's icon, the icon strip, the weekly chart and, half a second later, the card, its project
 * header and the empty-state blocks. Cards of one project share the header and undone counter
 * built in HabitListFragment.refreshStatusBlock. A broadcast with the habit id tells other
 * receivers that its records changed.
 */
package com.telrolix.daka.activity

import android.content.Intent
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.telrolix.daka.R
import com.telrolix.daka.R.id as Id
import com.telrolix.daka.HabitStatsKt
import com.telrolix.daka.chart.StatsChartView
import com.telrolix.daka.model.Habit
import com.telrolix.daka.model.HabitRecord
import com.telrolix.daka.model.HabitStatus
import kotlin.jvm.internal.Ref
import com.tapadoo.alerter.Alerter

class HabitCheckListener(
        private val status: HabitStatus,
        private val card: View,
        private val statusForIcon: HabitStatus,
        private val habit: Habit?,
        private val header: TextView,
        private val undone: Ref.IntRef,
        private val fragment: HabitListFragment
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Type 0 is what this listener saves for a completion; the leave button saves type 1 for
        // the same habit.
        fragment.recordService.saveRecord(HabitRecord(habitId = status.habitId, type = 0))
        Handler().postDelayed({
            with(card) {
                visibility = View.GONE
                // Runs after the decrement below, so a project with 2 undone cards keeps its
                // header after the first tick (1 left) and hides it after the second (0 left).
                header.visibility = if (undone.element >= 1) View.VISIBLE else View.GONE
                fragment.refreshEmptyState()
            }
        }, 500)
        fragment.habitStatusService.refreshStatus()
        with(card.findViewById<ImageView>(R.id.habit_card_icon)) {
            // The tag holds the drawable id the icon currently shows, as set in
            // refreshStatusBlock; it is passed in to choose the new id and then replaced so the
            // next update starts from it.
            val id = fragment.iconService.getIconIdOrGrey(statusForIcon.icon, tag as Int)
            setImageResource(id)
            tag = id
            invalidate()
        }
        undone.element--
        fragment.refreshIconList()
        Alerter.create(fragment.activity)
                .setTitle(
                        String.format(
                                fragment.getString(R.string.completed_habit_x),
                                habit!!.title
                        )
                )
                .setText(fragment.getString(R.string.good_job))
                .setIcon(fragment.iconService.getIconId(habit.icon))
                .setDuration(2000L).setContentGravity(Gravity.BOTTOM)
                .setBackgroundColorRes(R.color.colorPrimary)
                .show()


        // Child 0 must be a StatsChartView (added in onResume), or the cast throws.
        val child = fragment.view!!.findViewById<LinearLayout>(Id.head_stats_block).getChildAt(0)
        (child as StatsChartView).stats = HabitStatsKt.getWeeklyPercentages(fragment.habitService, fragment.recordService).toList()

        val intent = Intent()
        intent.action = "com.telrolix.daka.RECORD_CHANGE"
        intent.putExtra("habitId", status.habitId)
        fragment.context?.sendBroadcast(intent)
    }
}
