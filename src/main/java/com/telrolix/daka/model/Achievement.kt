/*
 * Holds one achievement record and maps a database row to it through a shared RowParser.
 */
package com.telrolix.daka.model

import android.provider.BaseColumns
import java.io.Serializable
import java.util.Date
import org.jetbrains.anko.db.RowParser

/**
 * date defaults to the creation time in milliseconds.
 */
data class Achievement(
    val id: Int = DEFAULT_ID,
    val projectId: Int = 0,
    val habitId: Int = 0,
    val type: AchievementType,
    val date: Long = Date().time
) : Serializable {
    companion object : BaseColumns {
        const val DEFAULT_ID = 0

        private val MAPPER = object : RowParser<Achievement> {
            override fun parseRow(columns: Array<Any?>): Achievement {
                // Expects the columns id, projectId, habitId, type name and date. Integers arrive
                // as Long, and an unknown type name makes valueOf throw.
                val achievement = Achievement(
                    (columns[0] as Long).toInt(),
                    (columns[1] as Long).toInt(),
                    (columns[2] as Long).toInt(),
                    AchievementType.valueOf(columns[3] as String),
                    columns[4] as Long
                )
                return achievement
            }
        }

        fun getMapper(): RowParser<Achievement> {
            return MAPPER
        }
    }
}
