/*
 * Reads and writes rows of the habit table through one shared writable SQLite connection, turning
 * rows into Habit objects with Habit.Companion.getMapper. A single instance is kept in a volatile
 * static field. Callers obtain it with Companion.getOrCreate(context) before use, since
 * getInstance yields null until then. Deletion is soft: it sets status to -1, and every query
 * except getProjectHabits with includeDeleted filters on status > -1. The two date queries select
 * habits whose start_time..end_time range contains the day start of the given date, then drop
 * those whose enabled timing rule does not match that date.
 */
package com.telrolix.daka.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import kotlin.TuplesKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.telrolix.daka.DateUtils;
import com.telrolix.daka.model.Habit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.anko.db.DatabaseKt;
import org.jetbrains.anko.db.RowParser;
import org.jetbrains.anko.db.SelectQueryBuilder;
import org.jetbrains.anko.db.SqlParsersKt;
import org.jetbrains.anko.AnkoLogger;

public final class HabitRepository implements AnkoLogger {
    public static final Companion companion = new Companion(null);
    /**
     * Shared singleton, null until getOrCreate or setInstance stores one. It is volatile so that a
     * value stored on one thread is seen by readers on other threads.
     */
    private static volatile HabitRepository instance;
    /**
     * Opened once in the constructor and used by every query; the repository never closes it.
     */
    private final SQLiteDatabase db;

    private HabitRepository(Context context) {
        // getWritableDatabase opens the file and, through DatabaseHelper, first runs onCreate or
        // onUpgrade if the schema is missing or older.
        this.db = new DatabaseHelper(context).getWritableDatabase();
    }

    public /* synthetic */ HabitRepository(Context context, DefaultConstructorMarker defaultConstructorMarker) {
        this(context);
    }

    public static final HabitRepository getInstance() {
        return instance;
    }

    /**
     * Fills in omitted arguments from the mask bits. Bit value 2 marks includeDeleted as omitted,
     * which then becomes false, so mask 2 lists only habits with status above -1 whatever flag was
     * passed.
     */
    public static /* synthetic */ List getProjectHabits$default(HabitRepository habitRepository, int projectId, boolean includeDeleted, int mask, Object obj) {
        if ((mask & 2) != 0) {
            includeDeleted = false;
        }
        return habitRepository.getProjectHabits(projectId, includeDeleted);
    }

    public static final void setInstance(HabitRepository habitRepository) {
        instance = habitRepository;
    }

    /**
     * Inserts when the habit has no id yet and returns the new row id. Otherwise it updates the
     * row with the habit's id and returns that id. Both paths store the timing rule as its code
     * and the flag as 1 or 0.
     */
    public final int saveHabit(Habit habit) {
        Intrinsics.checkParameterIsNotNull(habit, "habit");
        String loggerTag = getLoggerTag();
        if (Log.isLoggable(loggerTag, Log.ERROR)) {
            Log.e(loggerTag, "Saving habit: " + habit);
        }
        int id = habit.getId();
        // An id of 0 marks an unsaved habit, since autoincrement ids in the habit table start at
        // 1.
        if (id == 0) {
            SQLiteDatabase database = this.db;
            Intrinsics.checkExpressionValueIsNotNull(database, "db");
            // The row id comes back as a long and is narrowed to int; SQLite reports a failed
            // insert as -1.
            return (int) DatabaseKt.insert(database, "habit", TuplesKt.to("project_id", Integer.valueOf(habit.getProjectId())), TuplesKt.to("title", habit.getTitle()), TuplesKt.to("icon", habit.getIcon()), TuplesKt.to("status", Integer.valueOf(habit.getStatus())), TuplesKt.to("start_time", Long.valueOf(habit.getStartTime())), TuplesKt.to("end_time", Long.valueOf(habit.getEndTime())), TuplesKt.to("leave_permitted", Integer.valueOf(habit.getLeavePermitted())), TuplesKt.to("leave_limit", Integer.valueOf(habit.getLeaveLimit())), TuplesKt.to("habit_timing_rule", Integer.valueOf(habit.getHabitTimingRule().getCode())), TuplesKt.to("habit_timing_rule_flg", Integer.valueOf(habit.isHabitTimingRuleFlg() ? 1 : 0)));
        }
        SQLiteDatabase database = this.db;
        Intrinsics.checkExpressionValueIsNotNull(database, "db");
        // Rewrites every mapped column. If no row has this id, nothing is written and the id is
        // still returned.
        DatabaseKt.update(database, "habit", TuplesKt.to("project_id", habit.getProjectId()), TuplesKt.to("title", habit.getTitle()), TuplesKt.to("icon", habit.getIcon()), TuplesKt.to("status", habit.getStatus()), TuplesKt.to("start_time", habit.getStartTime()), TuplesKt.to("end_time", habit.getEndTime()), TuplesKt.to("leave_permitted", habit.getLeavePermitted()), TuplesKt.to("leave_limit", habit.getLeaveLimit()), TuplesKt.to("habit_timing_rule", habit.getHabitTimingRule().getCode()), TuplesKt.to("habit_timing_rule_flg", Integer.valueOf(habit.isHabitTimingRuleFlg() ? 1 : 0))).whereArgs("_id = {id}", TuplesKt.to("id", Integer.valueOf(habit.getId()))).exec();
        return habit.getId();
    }

    /**
     * Returns the habit with the given _id, or null when no row matches; limit(1) keeps parseOpt
     * from seeing more than one row.
     */
    public final Habit getHabit(int habitId) {
        SQLiteDatabase database = this.db;
        Intrinsics.checkExpressionValueIsNotNull(database, "db");
        SelectQueryBuilder query = DatabaseKt.select(database, "habit").whereArgs("_id = {id}", TuplesKt.to("id", Integer.valueOf(habitId))).limit(1);
        RowParser<Habit> parser = Habit.Companion.getMapper();
        Cursor cursor = query.doExec();
        Habit habit;
        // Cursor is Closeable only from Jelly Bean on, so newer devices use closeFinally. It
        // closes the cursor and, if parsing already threw, attaches any close failure as
        // suppressed. Older devices close the cursor directly and ignore close errors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Throwable cause = null;
            try {
                habit = SqlParsersKt.parseOpt(cursor, parser);
            } catch (Throwable t) {
                cause = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(cursor, cause);
            }
        } else {
            try {
                habit = SqlParsersKt.parseOpt(cursor, parser);
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return habit;
    }

    /**
     * Returns a project's live habits that are active on the given date's day, minus those whose
     * timing rule excludes that date.
     */
    public final List<Habit> getProjectHabitsOnDate(int projectId, Date date) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        // Compares against the day start rather than the exact time. With a day start of 1000, a
        // habit with start_time 1000 and end_time 5000 matches, while one with start_time 1001
        // does not.
        long startOfDay = DateUtils.startOfDay(Long.valueOf(date.getTime()));
        SQLiteDatabase database = this.db;
        Intrinsics.checkExpressionValueIsNotNull(database, "db");
        SelectQueryBuilder query = DatabaseKt.select(database, "habit").whereArgs("project_id = {projectId} and start_time <= {startOfDay} and end_time >= {startOfDay} and status > -1", TuplesKt.to("projectId", Integer.valueOf(projectId)), TuplesKt.to("startOfDay", Long.valueOf(startOfDay)));
        RowParser<Habit> parser = Habit.Companion.getMapper();
        Cursor cursor = query.doExec();
        List<Habit> habits;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Throwable cause = null;
            try {
                habits = SqlParsersKt.parseList(cursor, parser);
            } catch (Throwable t) {
                cause = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(cursor, cause);
            }
        } else {
            try {
                habits = SqlParsersKt.parseList(cursor, parser);
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        // The rule is tested with the original date, not the day start. A habit whose flag is 0 is
        // kept whatever its rule says.
        ArrayList<Habit> arrayList = new ArrayList<>();
        for (Habit habit : habits) {
            // Habits with an active timing rule only count on days the rule allows
            if (!(habit.isHabitTimingRuleFlg() && !habit.getHabitTimingRule().matches(date))) {
                arrayList.add(habit);
            }
        }
        return arrayList;
    }

    /**
     * With includeDeleted true, also returns soft-deleted rows whose status is -1; otherwise it
     * returns only rows with status above -1.
     */
    public final List<Habit> getProjectHabits(int projectId, boolean includeDeleted) {
        if (includeDeleted) {
            SQLiteDatabase database = this.db;
            Intrinsics.checkExpressionValueIsNotNull(database, "db");
            SelectQueryBuilder query = DatabaseKt.select(database, "habit").whereArgs("project_id = {id}", TuplesKt.to("id", Integer.valueOf(projectId)));
            RowParser<Habit> parser = Habit.Companion.getMapper();
            Cursor cursor = query.doExec();
            // On Jelly Bean and later, the return inside this block ends the method, so the code
            // after it runs only on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Throwable cause = null;
                try {
                    return SqlParsersKt.parseList(cursor, parser);
                } catch (Throwable t) {
                    cause = t;
                    throw t;
                } finally {
                    CloseableKt.closeFinally(cursor, cause);
                }
            }
            try {
                return SqlParsersKt.parseList(cursor, parser);
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        SQLiteDatabase database = this.db;
        Intrinsics.checkExpressionValueIsNotNull(database, "db");
        SelectQueryBuilder query = DatabaseKt.select(database, "habit").whereArgs("project_id = {id} and status > -1", TuplesKt.to("id", Integer.valueOf(projectId)));
        RowParser<Habit> parser = Habit.Companion.getMapper();
        Cursor cursor = query.doExec();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Throwable cause = null;
            try {
                return SqlParsersKt.parseList(cursor, parser);
            } catch (Throwable t) {
                cause = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(cursor, cause);
            }
        }
        try {
            return SqlParsersKt.parseList(cursor, parser);
        } finally {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses the same selection and timing rule filter as getProjectHabitsOnDate, but across every
     * project.
     */
    public final List<Habit> getHabitsOnDate(Date date) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        long startOfDay = DateUtils.startOfDay(Long.valueOf(date.getTime()));
        SQLiteDatabase database = this.db;
        Intrinsics.checkExpressionValueIsNotNull(database, "db");
        SelectQueryBuilder query = DatabaseKt.select(database, "habit").whereArgs("start_time <= {startOfDay} and end_time >= {startOfDay} and status > -1", TuplesKt.to("startOfDay", Long.valueOf(startOfDay)));
        RowParser<Habit> parser = Habit.Companion.getMapper();
        Cursor cursor = query.doExec();
        List<Habit> habits;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Throwable cause = null;
            try {
                habits = SqlParsersKt.parseList(cursor, parser);
            } catch (Throwable t) {
                cause = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(cursor, cause);
            }
        } else {
            try {
                habits = SqlParsersKt.parseList(cursor, parser);
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        ArrayList<Habit> arrayList = new ArrayList<>();
        for (Habit habit : habits) {
            // Habits with an active timing rule only count on days the rule allows
            if (!(habit.isHabitTimingRuleFlg() && !habit.getHabitTimingRule().matches(date))) {
                arrayList.add(habit);
            }
        }
        return arrayList;
    }

    /**
     * Keeps the row and marks it deleted, so it vanishes from queries filtering on status > -1 but
     * still appears with includeDeleted. Returns the given id whether or not a row matched.
     */
    public final int deleteHabit(int habitId) {
        SQLiteDatabase database = this.db;
        Intrinsics.checkExpressionValueIsNotNull(database, "db");
        // Habits are soft-deleted by setting their status to -1
        DatabaseKt.update(database, "habit", TuplesKt.to("status", -1)).whereArgs("_id = {id}", TuplesKt.to("id", Integer.valueOf(habitId))).exec();
        return habitId;
    }

    /**
     * Uses AnkoLogger's default tag for this class, which saveHabit checks with Log.isLoggable.
     */
    @Override
    public String getLoggerTag() {
        return AnkoLogger.DefaultImpls.getLoggerTag(this);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final HabitRepository getInstance() {
            return HabitRepository.getInstance();
        }

        /**
         * Returns the stored instance if there is one, so the context matters only on the first
         * call, which opens the database and stores the new repository.
         */
        public final HabitRepository getOrCreate(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            HabitRepository existing = getInstance();
            if (existing != null) {
                return existing;
            }
            HabitRepository created = new HabitRepository(context, null);
            HabitRepository.companion.setInstance(created);
            return created;
        }

        /**
         * Replaces the shared instance; storing null makes the next getOrCreate open a new
         * repository.
         */
        public final void setInstance(HabitRepository habitRepository) {
            HabitRepository.setInstance(habitRepository);
        }
    }
}
