/*
 * Keeps the habit-tracking SQLite data behind one shared object. It reads habits, punch and rest
 * records, and a small status table, and derives daily and overall progress from them. The
 * instance comes from the companion's getOrCreate, which opens a writable database once and reuses
 * it for every later query. refreshStatus is the main writer: it loads today's active habits,
 * resets the status table to five placeholder rows, then fills those rows, and appends more,
 * through saveStatus for each habit not resting today. Each query closes its cursor in a finally
 * block before the parsed rows are used.
 */
package com.telrolix.daka.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;
import kotlin.ranges.IntRange;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.telrolix.daka.DateUtils;
import com.telrolix.daka.HabitStatsKt;
import com.telrolix.daka.model.Habit;
import com.telrolix.daka.model.HabitRecord;
import com.telrolix.daka.model.HabitStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.anko.AnkoLogger;
import org.jetbrains.anko.db.DatabaseKt;
import org.jetbrains.anko.db.RowParser;
import org.jetbrains.anko.db.SelectQueryBuilder;
import org.jetbrains.anko.db.SqlParsersKt;

/**
 * 统一数据操作
 */
public final class PunchDatabase implements AnkoLogger {
    /**
     * Kept for the life of the object, but only read in the constructor to build the record
     * service and the database helper.
     */
    private final Context context;
    /**
     * One writable handle, opened in the constructor and shared by every read and write below;
     * nothing in this class closes it.
     */
    private final SQLiteDatabase database;
    /**
     * Record source used only by getStreakDays; every other query goes straight to database.
     */
    private final RecordService repository;

    /**
     * Static entry point for reaching the shared instance; see Companion.getOrCreate.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Volatile, so a value stored by setSharedInstance is visible to other threads that read
     * getSharedInstance.
     */
    private static volatile PunchDatabase instance;

    /**
     * 重置状态表：清空后写入五个默认占位行
     */
    private final void initStatusRows() {
        // Runs before the inserts so that rows added by an earlier refresh, including extra rows
        // from habit6 onward, do not survive next to the new placeholders.
        DatabaseKt.delete(database, "CUR_HABIT_STATUS", "", new Pair[0]);
        // Indices 1 to 5 inclusive give the keys habit1 through habit5, the same keys
        // refreshStatus writes for the first five positions.
        IntRange range = new IntRange(1, 5);
        IntIterator iterator = range.iterator();

        while(iterator.hasNext()) {
            int idx = iterator.nextInt();
            SQLiteDatabase db = this.database;
            Intrinsics.checkExpressionValueIsNotNull(db, "db");
            // Each placeholder has habit_id 0 and to_show 0; isHabitComplete treats id 0 as no
            // habit, so an unfilled slot stays hidden and is never complete.
            DatabaseKt.insert(db, "CUR_HABIT_STATUS", new Pair[]{TuplesKt.to("habit_index", "habit" + String.valueOf(idx)), TuplesKt.to("name", "habit" + String.valueOf(idx)), TuplesKt.to("habit_id", Integer.valueOf(0)), TuplesKt.to("icon_name", ""), TuplesKt.to("to_show", Integer.valueOf(0)), TuplesKt.to("to_light_up", Integer.valueOf(0))});
        }

    }

    /**
     * Private; callers go through Companion.getOrCreate, so the instance and its open handle are
     * reused.
     */
    private PunchDatabase(Context context) {
        this.context = context;
        this.repository = RecordService.Companion.obtain(context);
        SQLiteOpenHelper dbHelper = new DatabaseHelper(this.context);
        // getWritableDatabase may create or upgrade the database file on first use, so
        // construction can do disk work.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Public overload whose marker argument is ignored; it only forwards to the private
     * constructor, and getOrCreate calls it with null.
     */
    public PunchDatabase(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    public static final void setSharedInstance(PunchDatabase value) {
        PunchDatabase.instance = value;
    }

    public static final PunchDatabase getSharedInstance() {
        return instance;
    }

    /**
     * Looks up the status row whose habit_index equals index, for example habit3, limits the query
     * to one row and parses it into a HabitStatus.
     */
    public final HabitStatus findStatus(String index) {
        Intrinsics.checkParameterIsNotNull(index, "index");
        SQLiteDatabase db = this.database;
        Intrinsics.checkExpressionValueIsNotNull(db, "db");
        SelectQueryBuilder query = DatabaseKt.select(db, "CUR_HABIT_STATUS").whereArgs("habit_index = {index}", new Pair[]{TuplesKt.to("index", index)}).limit(1);
        RowParser<HabitStatus> rowMapper = HabitStatus.Companion.getMapper();
        Cursor dataSource = query.doExec();
        HabitStatus result;
        // Both branches close the cursor after parsing, even when parsing throws. The first passes
        // the failure to closeFinally so that a close error cannot hide it; the second swallows
        // any close error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Throwable error = null;

            try {
                result = SqlParsersKt.parseSingle(dataSource, rowMapper);
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(dataSource, error);
            }

            return result;
        } else {
            try {
                result = SqlParsersKt.parseSingle(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }

            return result;
        }
    }

    /**
     * Returns habits whose date range covers the start of today and whose status is above -1,
     * narrowed further by HabitStatsKt.isActiveOn.
     */
    public final List<Habit> loadTodayHabits() {
        RowParser<Habit> rowMapper = Habit.Companion.getMapper();
        SQLiteDatabase db = this.database;
        Intrinsics.checkExpressionValueIsNotNull(db, "db");
        // Both bounds compare against the start of today, so a habit whose end_time equals
        // startOfToday still passes end_time >= startOfToday and is loaded on its last day.
        SelectQueryBuilder query = DatabaseKt.select(db, "habit").whereArgs("start_time <= {startOfToday} and end_time >= {startOfToday} and status > - 1", new Pair[]{TuplesKt.to("startOfToday", Long.valueOf(DateUtils.startOfDay(Long.valueOf(new Date().getTime()))))});
        Cursor dataSource = query.doExec();
        List<Habit> rows;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Throwable error = null;

            try {
                rows = SqlParsersKt.parseList(dataSource, rowMapper);
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(dataSource, error);
            }
        } else {
            try {
                rows = SqlParsersKt.parseList(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }
        }

        // A second pass in memory: the SQL only checks dates and status, while isActiveOn applies
        // whatever further rule HabitStatsKt keeps.
        List<Habit> activeHabits = new ArrayList<>();
        Iterator<Habit> iterator = rows.iterator();

        while(iterator.hasNext()) {
            Habit habit = iterator.next();
            // Each habit is checked at the start of today, like the query above, so a habit
            // still shows on its last day.
            Calendar now = Calendar.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(now, "Calendar.getInstance()");
            now.setTimeInMillis(DateUtils.startOfDay(null));
            if (HabitStatsKt.isActiveOn(habit, now)) {
                activeHabits.add(habit);
            }
        }

        return activeHabits;
    }

    //读取某个习惯的全部打卡记录
    public final List<HabitRecord> loadRecords(int habitId) {
        RowParser<HabitRecord> rowMapper = HabitRecord.Companion.getMapper();
        SQLiteDatabase db = this.database;
        Intrinsics.checkExpressionValueIsNotNull(db, "db");
        SelectQueryBuilder sql = DatabaseKt.select(db, "habit_record").whereArgs("habit_id = {habitId}", new Pair[]{TuplesKt.to("habitId", Integer.valueOf(habitId))});
        Cursor dataSource = sql.doExec();
        List<HabitRecord> result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Throwable error = null;

            try {
                result = SqlParsersKt.parseList(dataSource, rowMapper);
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(dataSource, error);
            }

            return result;
        } else {
            try {
                result = SqlParsersKt.parseList(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }

            return result;
        }
    }

    //保存状态：不存在则插入，存在则更新
    public final void saveStatus(HabitStatus status) {
        Intrinsics.checkParameterIsNotNull(status, "status");
        SQLiteDatabase db = this.database;
        Intrinsics.checkExpressionValueIsNotNull(db, "db");
        SelectQueryBuilder findcmd = DatabaseKt.select(db, "CUR_HABIT_STATUS").whereArgs("habit_index = {colIdx}", new Pair[]{TuplesKt.to("colIdx", status.getHabitIndex())});
        RowParser<HabitStatus> rowMapper = HabitStatus.Companion.getMapper();
        Cursor dataSource = findcmd.doExec();
        List<HabitStatus> existing;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Throwable error = null;

            try {
                existing = SqlParsersKt.parseList(dataSource, rowMapper);
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(dataSource, error);
            }
        } else {
            try {
                existing = SqlParsersKt.parseList(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }
        }

        // No row has this index yet, so a full row is inserted, including habit_index.
        if (existing.isEmpty()) {
            SQLiteDatabase insertDb = this.database;
            Intrinsics.checkExpressionValueIsNotNull(insertDb, "db");
            DatabaseKt.insert(insertDb, "CUR_HABIT_STATUS", new Pair[]{TuplesKt.to("habit_index", status.getHabitIndex()), TuplesKt.to("name", status.getName()), TuplesKt.to("icon_name", status.getIcon()), TuplesKt.to("habit_id", Integer.valueOf(status.getHabitId())), TuplesKt.to("to_show", Integer.valueOf(status.getToShow())), TuplesKt.to("to_light_up", Integer.valueOf(status.getToLightUp()))});
        } else {
            SQLiteDatabase updateDb = this.database;
            Intrinsics.checkExpressionValueIsNotNull(updateDb, "db");
            // The update leaves habit_index unchanged and writes the other five columns to every
            // row that matches it.
            DatabaseKt.update(updateDb, "CUR_HABIT_STATUS", new Pair[]{TuplesKt.to("name", status.getName()), TuplesKt.to("habit_id", status.getHabitId()), TuplesKt.to("icon_name", status.getIcon()), TuplesKt.to("to_show", status.getToShow()), TuplesKt.to("to_light_up", status.getToLightUp())})
                    .whereArgs("habit_index = {habitIndex}", new Pair[]{TuplesKt.to("habitIndex", status.getHabitIndex())}).exec();
        }

    }

    /**
     * True when the habit has at least one type 0 record, a punch, within the calendar day that
     * contains date.
     */
    public final boolean hasPunchOn(int habitId, Date date) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        Calendar cal = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(cal, "cal");
        cal.setTimeInMillis(date.getTime());
        // The query covers the half-open range [start of date, start of the next day), so a punch
        // at the very start of the next day is not counted.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        SQLiteDatabase db = this.database;
        Intrinsics.checkExpressionValueIsNotNull(db, "db");
        // Example: for a date at 15:00 on day D, cal holds 15:00 on D+1, and startOfDay snaps both
        // ends, giving the window D 00:00 up to D+1 00:00.
        SelectQueryBuilder sql = DatabaseKt.select(db, "habit_record").whereArgs("habit_id = {habitId} and time >= {startOfToday} and time < {startOfTomorrow} and type = 0", new Pair[]{TuplesKt.to("habitId", Integer.valueOf(habitId)), TuplesKt.to("startOfToday", Long.valueOf(DateUtils.startOfDay(Long.valueOf(date.getTime())))), TuplesKt.to("startOfTomorrow", Long.valueOf(DateUtils.startOfDay(Long.valueOf(cal.getTimeInMillis()))))});
        RowParser<HabitRecord> rowMapper = HabitRecord.Companion.getMapper();
        Cursor dataSource = sql.doExec();
        List<HabitRecord> records;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Throwable error = null;

            try {
                records = SqlParsersKt.parseList(dataSource, rowMapper);
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(dataSource, error);
            }
        } else {
            try {
                records = SqlParsersKt.parseList(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }
        }

        // Any matching row counts, so several punches on the same day still give true.
        return !records.isEmpty();
    }

    /**
     * Uses the same day window as hasPunchOn, but matches type 1 records, which refreshStatus and
     * isAllDoneToday treat as rest days.
     */
    public final boolean hasRestOn(int habitId, Date date) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        Calendar cal = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(cal, "cal");
        cal.setTimeInMillis(date.getTime());
        // Steps one calendar day instead of adding a fixed 24 hours, and the result is snapped to
        // the start of that next day.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        SQLiteDatabase db = this.database;
        Intrinsics.checkExpressionValueIsNotNull(db, "db");
        SelectQueryBuilder sql = DatabaseKt.select(db, "habit_record").whereArgs("habit_id = {habitId} and time >= {startOfToday} and time < {startOfTomorrow} and type = 1", new Pair[]{TuplesKt.to("habitId", Integer.valueOf(habitId)), TuplesKt.to("startOfToday", Long.valueOf(DateUtils.startOfDay(Long.valueOf(date.getTime())))), TuplesKt.to("startOfTomorrow", Long.valueOf(DateUtils.startOfDay(Long.valueOf(cal.getTimeInMillis()))))});
        RowParser<HabitRecord> rowMapper = HabitRecord.Companion.getMapper();
        Cursor dataSource = sql.doExec();
        List<HabitRecord> records;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Throwable error = null;

            try {
                records = SqlParsersKt.parseList(dataSource, rowMapper);
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(dataSource, error);
            }
        } else {
            try {
                records = SqlParsersKt.parseList(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }
        }

        return !records.isEmpty();
    }

    // 从最新记录起逐日向前统计连续打卡天数
    public final int getStreakDays(int habitId) {
        // Records come from the repository rather than loadRecords. They are sorted ascending by
        // timestamp, so the newest is last and can be removed from the end.
        List<HabitRecord> records = CollectionsKt.toMutableList(CollectionsKt.sortedWith(this.repository.getRecords(Integer.valueOf(habitId), true), new RecordTimeComparator()));
        int streak = 0;
        if (records.isEmpty()) {
            return 0;
        }
        Calendar checkDay;
        // If the newest record is from today, counting starts at today; otherwise it starts at
        // yesterday, so a streak is not broken only because today has no record yet.
        if (CollectionsKt.last(records).getTimeStamp() >= DateUtils.startOfDay$default(null, 1, null)) {
            checkDay = Calendar.getInstance();
        } else {
            checkDay = Calendar.getInstance();
            checkDay.add(Calendar.DAY_OF_YEAR, -1);
        }
        // Snaps checkDay to the start of its day, so every comparison below is against a midnight
        // boundary.
        checkDay.setTimeInMillis(DateUtils.startOfDay(Long.valueOf(checkDay.getTimeInMillis())));
        while (!records.isEmpty()) {
            long lastTime = CollectionsKt.last(records).getTimeStamp();
            // Stops at the first record older than the day being checked, because that day has no
            // record and the streak has ended.
            if (lastTime < checkDay.getTimeInMillis()) {
                return streak;
            }
            // Example: with records at today 09:00, yesterday 08:00 and three days ago, the streak
            // goes to 1, then 2; the oldest record is before the start of two days ago, so 2 is
            // returned.
            records.remove(records.size() - 1);
            checkDay.add(Calendar.DAY_OF_YEAR, -1);
            streak++;
        }
        // Reached only when every record was used without finding a gap.
        return streak;
    }

    /**
     * Rebuilds the status table from today's habits; slot positions follow the order in which
     * loadTodayHabits returns them.
     */
    public final void refreshStatus() {
        // Loaded before the reset, so if this query throws, the table is left as it was.
        List<Habit> habits = this.loadTodayHabits();
        this.initStatusRows();
        List<Habit> notResting = new ArrayList<>();
        Iterator<Habit> habitIterator = habits.iterator();

        while(habitIterator.hasNext()) {
            Habit habit = habitIterator.next();
            // Habits with a rest record today get no status row at all, so they do not take one of
            // the five shown slots.
            if (!this.hasRestOn(habit.getId(), new Date())) {
                notResting.add(habit);
            }
        }

        Iterable<IndexedValue<Habit>> indexedHabits = CollectionsKt.withIndex(notResting);
        Iterator<IndexedValue<Habit>> indexedIterator = indexedHabits.iterator();

        while(indexedIterator.hasNext()) {
            IndexedValue<Habit> entry = indexedIterator.next();
            Habit habit = entry.getValue();
            int position = entry.getIndex();
            // Only the first five remaining habits are shown. Example: six habits not resting give
            // habit1 to habit5 with toShow 1, updating the placeholders, and habit6 with toShow 0,
            // inserted as a new row.
            int toShow = position < 5 ? 1 : 0;
            // Mask 2 leaves out the date, so the punch check is made for the current day.
            int toLightUp = hasPunchOn$default(this, habit.getId(), null, 2, null) ? 1 : 0;

            // habit_index is one-based; with fewer than five habits, the later placeholders keep
            // habit_id 0 and stay hidden.
            HabitStatus statusItem = new HabitStatus("habit" + (position + 1), habit.getId(), habit.getTitle(), habit.getIcon(), toShow, toLightUp);
            this.saveStatus(statusItem);
        }
    }

    /**
     * True when every habit from loadTodayHabits has a punch or a rest today, and also true when
     * there are no habits.
     */
    public final boolean isAllDoneToday() {
        List habits = this.loadTodayHabits();
        if (habits.isEmpty()) {
            return true;
        } else {
            // Queries the habits a second time instead of reusing habits; the throw below is
            // reached only if this second load is empty after the first was not.
            Iterable<Habit> habitsIterable = this.loadTodayHabits();
            List<Boolean> doneFlags = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(habitsIterable, 10));
            Iterator<Habit> habitIterator = habitsIterable.iterator();

            while(habitIterator.hasNext()) {
                Habit habit = habitIterator.next();
                boolean done = false;
                // A rest day counts as done, the same as a punch.
                if (hasPunchOn$default(this, habit.getId(), null, 2, null) || hasRestOn$default(this, habit.getId(), null, 2, null)) {
                    done = true;
                }

                doneFlags.add(done);
            }

            Iterator<Boolean> flagIterator = doneFlags.iterator();
            if (!flagIterator.hasNext()) {
                throw new UnsupportedOperationException("Empty collection can't be reduced.");
            }
            // ANDs the flags together, so a single false makes the result false.
            boolean res = flagIterator.next();
            while (flagIterator.hasNext()) {
                boolean flag = flagIterator.next();
                res = res && flag;
            }
            return res;
        }
    }

    /**
     * Compares the number of punch records with HabitStatsKt.countUnfinishedDays for the same
     * habit.
     */
    public final boolean isHabitComplete(int habitId) {
        // Id 0 is the value initStatusRows writes into placeholders, so an empty status slot is
        // never reported complete.
        if (habitId == 0) {
            return false;
        } else {
            SQLiteDatabase db = this.database;
            Intrinsics.checkExpressionValueIsNotNull(db, "db");
            SelectQueryBuilder sql = DatabaseKt.select(db, "habit").whereArgs("_id = {id}", new Pair[]{TuplesKt.to("id", Integer.valueOf(habitId))});
            RowParser<Habit> rowMapper = Habit.Companion.getMapper();
            Cursor dataSource = sql.doExec();
            Habit habit;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Throwable error = null;

                try {
                    habit = SqlParsersKt.parseSingle(dataSource, rowMapper);
                } catch (Throwable e) {
                    error = e;
                    throw e;
                } finally {
                    CloseableKt.closeFinally(dataSource, error);
                }
            } else {
                try {
                    habit = SqlParsersKt.parseSingle(dataSource, rowMapper);
                } finally {
                    try {
                        dataSource.close();
                    } catch (Exception ignored) {
                    }

                }
            }

            int totalDaysLeft = HabitStatsKt.countUnfinishedDays(habit);
            Iterable<HabitRecord> records = this.loadRecords(habitId);
            List<HabitRecord> punchRecords = new ArrayList<>();
            Iterator<HabitRecord> recordIterator = records.iterator();

            while(recordIterator.hasNext()) {
                HabitRecord record = recordIterator.next();
                // Only type 0 records count toward completion; rest records are ignored.
                if (record.getType() == 0) {
                    punchRecords.add(record);
                }
            }

            // Example: if countUnfinishedDays gives 21, then 21 punches return true and 20 return
            // false.
            return punchRecords.size() >= totalDaysLeft;
        }
    }

    //获取总进度
    public final Pair<Integer, Integer> getProgress(int habitId) {
        SQLiteDatabase db = this.database;
        Intrinsics.checkExpressionValueIsNotNull(db, "db");
        SelectQueryBuilder sql = DatabaseKt.select(db, "habit").whereArgs("_id = {id}", new Pair[]{TuplesKt.to("id", Integer.valueOf(habitId))});
        RowParser<Habit> rowMapper = Habit.Companion.getMapper();
        Cursor dataSource = sql.doExec();
        Habit habit;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Throwable error = null;

            try {
                habit = SqlParsersKt.parseSingle(dataSource, rowMapper);
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(dataSource, error);
            }
        }  else {
            try {
                habit = SqlParsersKt.parseSingle(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }
        }

        int totalDaysLeft = HabitStatsKt.countUnfinishedDays(habit);
        Iterable<HabitRecord> records = this.loadRecords(habitId);
        List<HabitRecord> punchRecords = new ArrayList<>();
        Iterator<HabitRecord> recordIterator = records.iterator();

        while(recordIterator.hasNext()) {
            HabitRecord record = recordIterator.next();
            if (record.getType() == 0) {
                punchRecords.add(record);
            }
        }

        // First is the number of type 0 records, second the day count; nothing is divided here, so
        // a second value of zero is passed on unchanged.
        return new Pair<>(punchRecords.size(), totalDaysLeft);
    }

    //获取所有CUR_HABIT_STATUS值
    public final List<HabitStatus> getAllStatus() {
        RowParser<HabitStatus> rowMapper = HabitStatus.Companion.getMapper();
        SQLiteDatabase db = this.database;
        Intrinsics.checkExpressionValueIsNotNull(db, "db");
        SelectQueryBuilder sql = DatabaseKt.select(db, "CUR_HABIT_STATUS");
        Cursor dataSource = sql.doExec();
        List<HabitStatus> result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Throwable error = null;

            try {
                result = SqlParsersKt.parseList(dataSource, rowMapper);
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(dataSource, error);
            }

            return result;
        } else {
            try {
                result = SqlParsersKt.parseList(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }

            return result;
        }
    }

    @Override
    public String getLoggerTag() {
        // Uses AnkoLogger's default tag for this class.
        return AnkoLogger.DefaultImpls.getLoggerTag(this);
    }

    /**
     * Default-argument helper: when bit 2 of mask is set, the date argument is replaced with the
     * current time; marker is not read.
     */
    public static boolean hasPunchOn$default(PunchDatabase $self, int habitId, Date date, int mask, Object marker) {
        if ((mask & 2) != 0) {
            date = new Date();
        }
        return $self.hasPunchOn(habitId, date);
    }

    /**
     * Applies the same defaulting rule as hasPunchOn$default, for rest records.
     */
    public static boolean hasRestOn$default(PunchDatabase $self, int habitId, Date date, int mask, Object marker) {
        if ((mask & 2) != 0) {
            date = new Date();
        }
        return $self.hasRestOn(habitId, date);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the stored instance, which is null until getOrCreate or setInstance has run.
         */
        public final PunchDatabase getInstance() {
            return PunchDatabase.getSharedInstance();
        }

        /**
         * Returns the stored instance if there is one; otherwise it builds one from context and
         * stores it, so later calls reuse it and its database handle.
         */
        public final PunchDatabase getOrCreate(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            PunchDatabase existing = getInstance();
            if (existing != null) {
                return existing;
            }

            PunchDatabase created = new PunchDatabase(context, null);
            PunchDatabase.companion.setInstance(created);
            return created;
        }

        public final void setInstance(PunchDatabase value) {
            PunchDatabase.setSharedInstance(value);
        }

        /**
         * Marker overload that only forwards to the private constructor; the static companion
         * field is built through it.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

}
