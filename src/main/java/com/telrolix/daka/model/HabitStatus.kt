/*
 * Carries one habit's status row, read from a cursor by a shared RowParser.
 */
package com.telrolix.daka.model

import android.provider.BaseColumns
import org.jetbrains.anko.db.RowParser

data class HabitStatus(
    val habitIndex: String,
    val habitId: Int,
    val name: String,
    val icon: String,
    val toShow: Int,
    val toLightUp: Int
) {
    companion object : BaseColumns {
        private val MAPPER = object : RowParser<HabitStatus> {
            override fun parseRow(columns: Array<Any?>): HabitStatus {
                // The column order is habitIndex (a String), habitId, name, icon, toShow,
                // toLightUp. The integer columns arrive as Long and are narrowed to Int.
                val status = HabitStatus(
                    columns[0] as String,
                    (columns[1] as Long).toInt(),
                    columns[2] as String,
                    columns[3] as String,
                    (columns[4] as Long).toInt(),
                    (columns[5] as Long).toInt()
                )
                return status
            }
        }

        /**
         * Returns the same parser instance on each call.
         */
        fun getMapper(): RowParser<HabitStatus> {
            return MAPPER
        }
    }
}
