/*
 * Holds a habit's settings and status, and builds one from a database row with a shared RowParser.
 */
package com.telrolix.daka.model

import android.provider.BaseColumns
import java.io.Serializable
import java.util.Date
import org.jetbrains.anko.db.RowParser

/**
 * On the JVM, habitTimingRuleFlg's getter is named isHabitTimingRuleFlg. startTime and endTime
 * default to the creation time in milliseconds.
 */
data class Habit(
    val id: Int = 0,
    var title: String = "",
    var icon: String = DEFAULT_ICON,
    var projectId: Int = 0,
    var leavePermitted: Int = 0,
    var leaveLimit: Int = 0,
    @get:JvmName("isHabitTimingRuleFlg") var habitTimingRuleFlg: Boolean = false,
    var habitTimingRule: RepeatMode = RepeatMode.EVERYDAY,
    var startTime: Long = Date().time,
    var endTime: Long = Date().time,
    val status: Int = HABIT_ACTIVE
) : Serializable {
    companion object : BaseColumns {
        const val DEFAULT_ICON = "icons8_book_48"
        const val HABIT_ACTIVE = 0

        private val MAPPER = object : RowParser<Habit> {
            override fun parseRow(columns: Array<Any?>): Habit {
                // Columns 0–5 fill id through leaveLimit by position. Columns 6–10 are named
                // because their row order differs from the constructor: start, end, status, rule
                // code, then flag, where only 1 reads as true. Integers come back as Long.
                val habit = Habit(
                    (columns[0] as Long).toInt(),
                    columns[1] as String,
                    columns[2] as String,
                    (columns[3] as Long).toInt(),
                    (columns[4] as Long).toInt(),
                    (columns[5] as Long).toInt(),
                    startTime = columns[6] as Long,
                    endTime = columns[7] as Long,
                    status = (columns[8] as Long).toInt(),
                    habitTimingRule = RepeatMode.fromCode((columns[9] as Long).toInt()),
                    habitTimingRuleFlg = (columns[10] as Long).toInt() == 1
                )
                return habit
            }
        }

        fun getMapper(): RowParser<Habit> {
            return MAPPER
        }
    }
}
