package com.telrolix.daka.activity

import android.content.Intent
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.telrolix.daka.R
import com.telrolix.daka.model.Habit
import com.telrolix.daka.model.HabitRecord
import com.telrolix.daka.model.HabitStatus
import kotlin.jvm.internal.Ref
import org.a.a.b_2

/**
 * Handles taking a day off for a habit. It saves a record of type 1 and hides the card after 500
 * ms.
 */
internal class HabitLeaveListener(
        private val status: HabitStatus,
        private val card: View,
        private val habit: Habit?,
        private val header: TextView,
        private val undone: Ref.IntRef,
        private val fragment: HabitListFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.recordService!!.saveRecord(HabitRecord(habitId = status.habitId, type = 1))
        fragment.refreshIconList()
        Handler().postDelayed({
            card.visibility = View.GONE
            b_2.a(fragment.activity)
                    .a(fragment.getString(R.string.take_one_day_leave))
                    .b(fragment.getString(R.string.get_to_work_tomorrow))
                    .a(fragment.iconService.getIconId(habit!!.icon))
                    .a(2000L).c(Gravity.BOTTOM)
                    .b(R.color.colorPrimary)
                    .b()
            header.visibility = if (undone.element >= 1) View.VISIBLE else View.GONE
            fragment.refreshEmptyState()
        }, 500)
        // This decrement happens before the delayed block runs, so leaving the project's last open
        // habit hides its header.
        undone.element--

        val i = Intent()
        i.action = "com.telrolix.daka.RECORD_CHANGE"
        i.putExtra("habitId", status.habitId)
        fragment.context?.sendBroadcast(i)
    }
}
