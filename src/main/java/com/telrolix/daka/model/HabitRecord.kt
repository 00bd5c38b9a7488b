/*
 * Holds one dated record for a habit and builds it from a database row through the companion's
 * mapper. The mapper reads five columns by position, in the order id, habitId, type, timeStamp,
 * comments.
 */
package com.telrolix.daka.model

import android.provider.BaseColumns
import com.telrolix.daka.DateUtils
import org.jetbrains.anko.db.RowParser
import java.util.Date

data class HabitRecord(
  val id: Int = 0,
  val habitId: Int = 0,
  val type:Int = 0,
  val timeStamp: Long = DateUtils.startOfDay(Date().time),
  val comments: String = ""
) {
  companion object : BaseColumns{
    // Columns: id, habitId, type, timeStamp, comments
    val mapper: RowParser<HabitRecord> = object : RowParser<HabitRecord> {
      override fun parseRow(columns: Array<Any?>): HabitRecord {
        // Integer columns are cast to Long and narrowed to Int, so a null or differently typed
        // value throws here.
        val id = (columns[0] as Long).toInt()
        val habitId = (columns[1] as Long).toInt()
        val type = (columns[2] as Long).toInt()
        val timeStamp = columns[3] as Long
        val comments = columns[4] as String
        return HabitRecord(id, habitId, type, timeStamp, comments)
      }
    }
  }
}
