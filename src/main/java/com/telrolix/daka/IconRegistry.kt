package com.telrolix.daka

import com.telrolix.daka.model.Habit

/**
 * Names of the habit icons the icon picker offers. Each is a drawable with a `_grey` twin for the
 * unchecked state.
 */
object IconRegistry {
    fun getIcons(): List<String> {
        return listOf(Habit.DEFAULT_ICON, "hbt_carrot", "hbt_run", "hbt_water", "hbt_sleep", "hbt_fruit")
    }
}
