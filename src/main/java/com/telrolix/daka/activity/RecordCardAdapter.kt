/*
 * Shows each habit record as a card whose title is a string resource filled with the record's
 * habit title. The habit is looked up by id through the repository on every bind.
 */
package com.telrolix.daka.activity

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.telrolix.daka.R
import com.telrolix.daka.database.HabitRepository
import com.telrolix.daka.model.HabitRecord

class RecordCardAdapter(
    private val context: Context,
    private val items: List<HabitRecord>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var habitStore: HabitRepository = HabitRepository.companion.getOrCreate(context.applicationContext)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as RecordViewHolder
        val habit = habitStore.getHabit(items[position].habitId)
        val type = items[position].type
        // Only type 0 gives the punch-in text; any other type value falls through to the leave
        // text.
        val text: String = if (type == 0) {
            context.resources.getString(R.string.punch_in_record)
        } else {
            context.resources.getString(R.string.leave_record)
        }
        // When no habit matches the id, habit?.title is null and that null is passed to the
        // format.
        holder.recordTitle.text = String.format(text, habit?.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = (context.getSystemService("layout_inflater") as
                LayoutInflater).inflate(R.layout.record_card_layout, null)
        return RecordViewHolder(view)
    }
}
