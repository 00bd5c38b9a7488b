/*
 * Describes a project with its title, status, progress, time range and list of habits, and is
 * Serializable. The companion's mapper builds a Project from a seven-column row read by position.
 * The row holds no habits, so each parsed project starts with an empty list.
 */
package com.telrolix.daka.model

import android.provider.BaseColumns
import org.jetbrains.anko.db.RowParser
import java.io.Serializable

data class Project(
    var title: String = "",
    var description: String = "",
    val id: Int = 0,
    var status: ProgressStatus = ProgressStatus.NOT_STARTED,
    var progress: Int = 0,
    val habits: MutableList<Habit>,
    var startTime: Long = 0,
    var endTime: Long = 0
) : Serializable {
    companion object : BaseColumns {
      // Columns: id, title, description, status, progress, startTime, endTime
      val mapper: RowParser<Project> = object : RowParser<Project> {
        override fun parseRow(columns: Array<Any?>): Project {
          val id = (columns[0] as Long).toInt()
          val title = columns[1] as String
          val description = columns[2] as String
          // The stored integer code is turned back into a ProgressStatus through fromCode.
          val status = ProgressStatus.fromCode((columns[3] as Long).toInt())
          val progress = (columns[4] as Long).toInt()
          val startTime = columns[5] as Long
          val endTime = columns[6] as Long
          // Arguments are positional, and the constructor takes title first and id third, which
          // differs from the column order.
          return Project(title, description, id, status, progress, ArrayList(), startTime, endTime)
        }
      }

    }
}
