/*
 * Binds each day timestamp in the list to a card showing the formatted date, a completed/due count
 * and one small row per habit due that day. A bind first asks the stats helper for that day's
 * progress using the habit repository and record service. If any habits are due, it lists the
 * habits for the date. For each one it queries the punch database for a punch and for a rest day,
 * and the punch result picks the icon variant from the resolver. All services are fetched once
 * when the adapter is built and are shared by every bind.
 */
package com.telrolix.daka.activity

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrolix.daka.DateUtils
import com.telrolix.daka.IconResolver
import com.telrolix.daka.R
import com.telrolix.daka.HabitStatsKt
import com.telrolix.daka.database.HabitRepository
import com.telrolix.daka.database.PunchDatabase
import com.telrolix.daka.database.RecordService
import com.telrolix.daka.model.Habit
import java.util.Date

class DayCardAdapter(private val context: Context, private val days: List<Long>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val appContext: Context = context.applicationContext
    private val habitStore: HabitRepository = HabitRepository.companion.getOrCreate(appContext)
    private val recordService: RecordService = RecordService.obtain(context)
    private val habitStatusService: PunchDatabase = PunchDatabase.companion.getOrCreate(appContext)
    private val iconResolver: IconResolver = IconResolver.companion.getInstance(appContext)

    override fun getItemCount(): Int {
        return days.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates DayViewHolder, with a
        // single view type.
        val holder = viewHolder as DayViewHolder
        // The stored value is epoch milliseconds, so a Date is built from it for the date-based
        // queries below.
        val date = Date()
        date.time = days[position]
        holder.dateText.text = DateUtils.formatDate(days[position], "yyyy/MM/dd")
        // first: completed habits, second: habits due on this day
        val progress = HabitStatsKt.countDailyProgress(date, habitStore, recordService)
        // With no habits due (second is 0), the count and list are hidden and the empty text
        // shown. Both branches set all three visibilities because a recycled holder may still
        // carry the other state.
        if (progress.second.toInt() < 1) {
            holder.completionRateText.visibility = View.GONE
            holder.habitList.visibility = View.GONE
            holder.noProgressText.visibility = View.VISIBLE
        } else {
            holder.noProgressText.visibility = View.GONE
            holder.completionRateText.visibility = View.VISIBLE
            holder.habitList.visibility = View.VISIBLE
            holder.completionRateText.text = "${progress.first.toInt()}/${progress.second.toInt()} 完成"
            // Holders are reused, so rows from the previously bound day must be cleared or they
            // would pile up under the new ones.
            holder.habitList.removeAllViews()
            habitStore.getHabitsOnDate(date).forEach { habit: Habit ->
                val view = (context.getSystemService("layout_inflater") as
                        LayoutInflater).inflate(R.layout.habit_list_item_small, null)
                // A punch on this date switches the icon to its attended variant from the
                // resolver.
                val attended = habitStatusService.hasPunchOn(habit.id, date)
                view.findViewById<ImageView>(R.id.habit_icon).setImageResource(
                    iconResolver.getIconIdByState(
                        habit.icon,
                        attended
                    )
                )
                view.findViewById<TextView>(R.id.habit_name).text = habit.title
                // The leave marker is shown only when the habit has a rest entry on this date.
                view.findViewById<ImageView>(R.id.habit_take_leave).visibility =
                    if (habitStatusService.hasRestOn(habit.id, date)) View.VISIBLE
                    else View.GONE
                holder.habitList.addView(view)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = (context.getSystemService("layout_inflater") as
                LayoutInflater).inflate(R.layout.day_card_layout, null)
        return DayViewHolder(view)
    }
}
