/*
 * Reads and writes rows of the habit_record table on one writable database through Anko's SQL
 * helpers, mapping rows with HabitRecord.mapper. Queries filter by habit, by calendar day or by
 * the habit's start to end window. Type 0 marks the records counted as completed, and results come
 * newest first. Day bounds come from DateUtils.startOfDay for the given date and for one calendar
 * day later. Instances come from obtain, which caches the first one built in a volatile field.
 */
package com.telrolix.daka.database

import android.content.Context
import com.telrolix.daka.DateUtils
import com.telrolix.daka.model.Habit
import com.telrolix.daka.model.HabitRecord
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.db.LongParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update
import java.util.Calendar
import java.util.Date

class RecordService private constructor(context: Context) : AnkoLogger {

    private val db = DatabaseHelper(context).writableDatabase
    private val habitService = HabitRepository.companion.getOrCreate(context.applicationContext)

    /**
     * A null habitId returns every record of all habits and types, while 0 returns an empty list
     * without querying. Any other id loads the habit, where the cast throws if it is missing, and
     * keeps records whose time lies between the habit's startTime and endTime, both ends included.
     */
    fun getRecords(habitId: Int?, onlyCompleted: Boolean = true): List<HabitRecord> {
        return if(habitId == null) {
            db.select("habit_record")
                    .orderBy("time", SqlOrderDirection.DESC)
                    .exec { parseList(HabitRecord.mapper) }
        } else if(habitId == 0) {
            listOf()
        } else {
            val habit = habitService.getHabit(habitId) as Habit
            // onlyCompleted adds the type = 0 condition; otherwise records of every type are
            // returned.
            val query = if(onlyCompleted) {
                db.select("habit_record")
                        .where("habit_id = {habitId} and type = 0 and time between {habitStart} and {habitEnd}",
                                "habitId" to habitId,
                                "habitStart" to habit.startTime, "habitEnd" to habit.endTime)
                        .orderBy("time", SqlOrderDirection.DESC)
            } else {
                db.select("habit_record")
                        .where("habit_id = {habitId} and time between {habitStart} and {habitEnd}",
                                "habitId" to habitId,
                                "habitStart" to habit.startTime, "habitEnd" to habit.endTime)
                        .orderBy("time", SqlOrderDirection.DESC)
            }
            query.exec { parseList(HabitRecord.mapper) }
        }
    }

    /**
     * Uses the half-open range from the start of the date's day to the start of the next calendar
     * day. For example, a date at 15:00 covers that midnight up to, but not including, the next
     * midnight.
     */
    fun getRecordsOfDay(date: Date): List<HabitRecord> {
        val start = DateUtils.startOfDay(date.time)
        val cal = Calendar.getInstance()
        cal.timeInMillis = start
        cal.add(Calendar.DAY_OF_YEAR, 1)
        val end = DateUtils.startOfDay(cal.timeInMillis)
        return db.select("habit_record").where("type = 0 and time >= {habitStart} and time < {habitEnd}", "habitStart" to start, "habitEnd" to end)
                .orderBy("time", SqlOrderDirection.DESC)
                .exec { parseList(HabitRecord.mapper) }
    }

    /**
     * True when at least one type 0 record of the habit falls in the date's day; the whole
     * matching list is loaded just to test emptiness.
     */
    fun hasRecord(habitId: Int, date: Date): Boolean {
        val start = DateUtils.startOfDay(date.time)
        val cal = Calendar.getInstance()
        cal.timeInMillis = start
        cal.add(Calendar.DAY_OF_YEAR, 1)
        val end = DateUtils.startOfDay(cal.timeInMillis)
        return db.select("habit_record").where("habit_id = {habitId} and type = 0 and time >= {habitStart} and time < {habitEnd}",
                "habitId" to habitId,  "habitStart" to start, "habitEnd" to end)
                .orderBy("time", SqlOrderDirection.DESC).exec { parseList(HabitRecord.mapper) }.isNotEmpty()
    }

    // Deletes the habit's records made since the start of today and returns the first deleted id
    fun deleteTodayRecords(habitId: Int): Int {
        // There is no upper time bound and no type filter, so rows of any type dated later than
        // today also match. Each id is deleted with its own statement, and an empty result makes
        // first() throw NoSuchElementException.
        val ids = db.select("habit_record")
            .column("_id")
            .where("time >= {startOfToday} and habit_id = {habitId}", "startOfToday" to DateUtils.startOfDay(Date().time), "habitId" to habitId)
            .exec { parseList(LongParser) }
        ids.forEach { id: Long -> db.delete("habit_record", "_id = {id}", "id" to id) }
        return ids.first().toInt()
    }

    /**
     * An id of 0 means a new row: it is inserted with empty comments, and the generated row id is
     * returned as an Int. Other ids update habit, time and comments but leave type unchanged, and
     * return the given id.
     */
    fun saveRecord(record: HabitRecord): Int {
        if (record.id == 0) {
            return db.insert("habit_record", "habit_id" to record.habitId, "type" to record.type,
                    "comments" to "", "time" to record.timeStamp).toInt()
        } else {
            db.update("habit_record", "habit_id" to record.habitId, "time" to record.timeStamp, "comments" to record.comments).where("_id = {id}", "id" to record.id).exec()
            return record.id
        }
    }

    companion object {

        @Volatile
        private var instance: RecordService? = null

        /**
         * Returns the cached instance if one exists; otherwise builds one, stores it and returns
         * it.
         */
        fun obtain(context: Context): RecordService {
            val current = instance
            if(null != current) {
                return current
            }
            return RecordService(context).apply { instance = this }
        }
    }
}
