/*
 * Turns a tap anywhere on a habit card into ticking its checkbox, which fires the checkbox's
 * change listener if it was unchecked.
 */
package com.telrolix.daka.activity

import android.view.View
import android.widget.CheckBox
import com.telrolix.daka.R

internal class HabitCardClickListener(private val card: View) : View.OnClickListener {

    override fun onClick(v: View) {
        val checkBox = card.findViewById<CheckBox>(R.id.habit_card_checkbox)
        checkBox.isChecked = true
    }
}
