/*
 * Records a day of leave (type 1) for a habit when the card's leave button is pressed and
 * refreshes the icon strip at once; half a second later it hides the card, shows an alert and
 * updates the project header and empty-state blocks. The shared undone counter is decremented
 * straight away, before the delayed block runs on the main thread, so the header check there
 * already leaves this card out. A broadcast with the habit id tells other receivers that its
 * records changed.
 */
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
import com.tapadoo.alerter.Alerter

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
            Alerter.create(fragment.activity)
                    .setTitle(fragment.getString(R.string.take_one_day_leave))
                    .setText(fragment.getString(R.string.get_to_work_tomorrow))
                    .setIcon(fragment.iconService.getIconId(habit!!.icon))
                    .setDuration(2000L).setContentGravity(Gravity.BOTTOM)
                    .setBackgroundColorRes(R.color.colorPrimary)
                    .show()
            // The header stays while another card of the project is undone, e.g. 2 undone minus
            // this one leaves 1, so it remains visible.
            header.visibility = if (undone.element >= 1) View.VISIBLE else View.GONE
            fragment.refreshEmptyState()
        }, 500)
        undone.element--

        val intent = Intent()
        intent.action = "com.telrolix.daka.RECORD_CHANGE"
        intent.putExtra("habitId", status.habitId)
        fragment.context?.sendBroadcast(intent)
    }
}
