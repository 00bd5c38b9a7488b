package com.telrolix.daka.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import b.a.u;
import b.a.x;
import b.e_2;
import b.f.b.g;
import b.f.b.j;
import b.f_2;
import b.i_2;

import com.telrolix.daka.DateUtils;
import com.telrolix.daka.HabitStatsKt;
import com.telrolix.daka.model.Habit;
import com.telrolix.daka.model.HabitRecord;
import com.telrolix.daka.model.HabitStatus;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.b.a.a.f;
import org.b.a.a.i;
import org.seltetec.b_2;

/**
 * 统一数据操作
 */
public final class PunchDatabase implements b_2 {
    /**
     * Connection opened once in the constructor and never closed here; every query and write below
     * goes through it.
     */
    private final Context context;
    private final SQLiteDatabase database;
    private final RecordService repository;

    public static final Companion companion = new Companion((g)null);
    /**
     * Volatile, so a value written by setSharedInstance is seen by later reads on other threads.
     */
    private static volatile PunchDatabase instance;

    /**
     * 重置状态表：清空后写入五个默认占位行
     */
    private final void initStatusRows() {
        // Clears every status row before the placeholders are written, so the table ends up
        // holding only the rows from the loop below.
        org.b.a.a.c.a(database, "CUR_HABIT_STATUS", null, new e_2[0], 2, null);
        b.g.c range = new b.g.c(1, 5);
        Iterator iterator = ((Iterable)range).iterator();

        while(iterator.hasNext()) {
            int idx = ((x)iterator).b();
            SQLiteDatabase db = this.database;
            j.a(db, "db");
            // Placeholder rows use habit_id 0; isHabitComplete returns false for id 0, so an empty
            // slot never counts as complete.
            org.b.a.a.c.a(db, "CUR_HABIT_STATUS", new e_2[]{f_2.a("habit_index", "habit" + String.valueOf(idx)), f_2.a("name", "habit" + String.valueOf(idx)), f_2.a("habit_id", Integer.valueOf(0)), f_2.a("icon_name", ""), f_2.a("to_show", Integer.valueOf(0)), f_2.a("to_light_up", Integer.valueOf(0))});
        }

    }

    /**
     * Context must be non-null: it is passed to RecordService and DatabaseHelper before anything
     * else.
     */
    private PunchDatabase(Context context) {
        this.context = context;
        this.repository = RecordService.companion.getOrCreate(context);
        SQLiteOpenHelper dbHelper = new DatabaseHelper(this.context);
        database = ((SQLiteOpenHelper)dbHelper).getWritableDatabase();
    }

    public PunchDatabase(Context context, g marker) {
        this(context);
    }

    public static final void setSharedInstance(PunchDatabase value) {
        PunchDatabase.instance = value;
    }

    public static final PunchDatabase getSharedInstance() {
        return instance;
    }

    public final HabitStatus findStatus(String index) {
        j.b(index, "index");
        SQLiteDatabase db = this.database;
        j.a(db, "db");
        // Matches on habit_index and reads at most one row, because each slot is keyed by
        // habit_index.
        f query = org.b.a.a.c.a(db, "CUR_HABIT_STATUS").a("habit_index = {index}", new e_2[]{f_2.a("index", index)}).a(1);
        org.b.a.a.d<HabitStatus> rowMapper = HabitStatus.COLUMNS.getParser();
        Cursor dataSource = query.a();
        Object result;
        // From API 16 on, Cursor is Closeable, so the cursor is closed along with any error from
        // mapping. Older versions close it by hand below.
        if (Build.VERSION.SDK_INT >= 16) {
            Closeable closeable = (Closeable)dataSource;
            Throwable error = (Throwable)null;

            try {
                HabitStatus status = (HabitStatus)i.a((Cursor)closeable, rowMapper);
                result = status;
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                b.e.a_2.a(closeable, error);
            }

            return (HabitStatus)result;
        } else {
            try {
                result = (HabitStatus)i.a(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }

            return (HabitStatus)result;
        }
    }

    public final List<Habit> loadTodayHabits() {
        org.b.a.a.d<Habit> rowMapper = Habit.COLUMNS.getParser();
        SQLiteDatabase db = this.database;
        j.a(db, "db");
        // The SQL keeps habits whose date range covers the start of today and whose status is
        // above -1. The loop below then filters again with isActiveOn.
        f query = org.b.a.a.c.a(db, "habit").a("start_time <= {startOfToday} and end_time >= {startOfToday} and status > - 1", new e_2[]{f_2.a("startOfToday", Long.valueOf(DateUtils.startOfDay(Long.valueOf(((Date)(new Date())).getTime()))))});
        Cursor dataSource = query.a();
        Object rows;
        if (Build.VERSION.SDK_INT >= 16) {
            Closeable closeable = (Closeable)dataSource;
            Throwable error = (Throwable)null;

            try {
                List parsed = i.c((Cursor)closeable, rowMapper);
                rows = parsed;
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                b.e.a_2.a(closeable, error);
            }
        } else {
            try {
                rows = i.c(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }
        }

        Iterable habits = (Iterable)rows;
        Collection activeHabits = (Collection)(new ArrayList());
        Iterator iterator = habits.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            Habit habit = (Habit)element;
            // A new Calendar is taken for each habit, so every check uses the time at the moment
            // of that call.
            Calendar now = Calendar.getInstance();
            j.a(now, "Calendar.getInstance()");
            if (HabitStatsKt.isActiveOn(habit, now)) {
                activeHabits.add(element);
            }
        }

        return (List)activeHabits;
    }

    //读取某个习惯的全部打卡记录
    public final List<HabitRecord> loadRecords(int habitId) {
        org.b.a.a.d<HabitRecord> rowMapper = HabitRecord.companion.getParser();
        SQLiteDatabase db = this.database;
        j.a(db, "db");
        f sql = org.b.a.a.c.a(db, "habit_record").a("habit_id = {habitId}", new e_2[]{f_2.a("habitId", Integer.valueOf(habitId))});
        Cursor dataSource = sql.a();
        Object result;
        if (Build.VERSION.SDK_INT >= 16) {
            Closeable closeable = (Closeable)dataSource;
            Throwable error = (Throwable)null;

            try {
                List parsed = i.c((Cursor)closeable, rowMapper);
                result = parsed;
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                b.e.a_2.a(closeable, error);
            }

            return (List)result;
        } else {
            try {
                result = i.c(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }

            return (List)result;
        }
    }

    //保存状态：不存在则插入，存在则更新
    public final void saveStatus(HabitStatus status) {
        j.b(status, "status");
        SQLiteDatabase db = this.database;
        j.a(db, "db");
        // Looks up an existing row by habit_index; that column alone decides between insert and
        // update.
        f findcmd = org.b.a.a.c.a(db, "CUR_HABIT_STATUS").a("habit_index = {colIdx}", new e_2[]{f_2.a("colIdx", status.getHabitIndex())});
        org.b.a.a.d<HabitStatus> rowMapper = HabitStatus.COLUMNS.getParser();
        Cursor dataSource = findcmd.a();
        List existing;
        if (Build.VERSION.SDK_INT >= 16) {
            Closeable closeable = (Closeable)dataSource;
            Throwable error = (Throwable)null;

            try {
                List parsed = i.c((Cursor)closeable, rowMapper);
                existing = parsed;
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                b.e.a_2.a(closeable, error);
            }
        } else {
            try {
                existing = i.c(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }
        }

        // No row for this index yet: insert every column, including habit_index itself.
        if (existing.isEmpty()) {
            SQLiteDatabase insertDb = this.database;
            j.a(insertDb, "db");
            org.b.a.a.c.a(insertDb, "CUR_HABIT_STATUS", new e_2[]{f_2.a("habit_index", status.getHabitIndex()), f_2.a("name", status.getName()), f_2.a("icon_name", status.getIcon()), f_2.a("habit_id", Integer.valueOf(status.getHabitId())), f_2.a("to_show", Integer.valueOf(status.getToShow())), f_2.a("to_light_up", Integer.valueOf(status.getToLightUp()))});
        } else {
            SQLiteDatabase updateDb = this.database;
            j.a(updateDb, "db");
            // Update keeps habit_index and overwrites all other columns.
            org.b.a.a.c.b(updateDb, "CUR_HABIT_STATUS", new e_2[]{f_2.a("name", status.getName()), f_2.a("habit_id", status.getHabitId()), f_2.a("icon_name", status.getIcon()), f_2.a("to_show", status.getToShow()), f_2.a("to_light_up", status.getToLightUp())})
                    .a("habit_index = {habitIndex}", new e_2[]{f_2.a("habitIndex", status.getHabitIndex())}).a();
        }

    }

    public final boolean hasPunchOn(int habitId, Date date) {
        j.b(date, "date");
        Calendar cal = Calendar.getInstance();
        j.a(cal, "cal");
        cal.setTimeInMillis(date.getTime());
        // Field 6 is Calendar.DAY_OF_YEAR. The query covers the half-open range [start of date,
        // start of the next day), so a punch at the very start of the next day is not counted.
        cal.add(6, 1);
        SQLiteDatabase db = this.database;
        j.a(db, "db");
        // Only type 0 records count here; hasRestOn uses the same window with type 1.
        f sql = org.b.a.a.c.a(db, "habit_record").a("habit_id = {habitId} and time >= {startOfToday} and time < {startOfTomorrow} and type = 0", new e_2[]{f_2.a("habitId", Integer.valueOf(habitId)), f_2.a("startOfToday", Long.valueOf(DateUtils.startOfDay(Long.valueOf(date.getTime())))), f_2.a("startOfTomorrow", Long.valueOf(DateUtils.startOfDay(Long.valueOf(cal.getTimeInMillis()))))});
        org.b.a.a.d<HabitRecord> rowMapper = HabitRecord.companion.getParser();
        Cursor dataSource = sql.a();
        List records;
        if (Build.VERSION.SDK_INT >= 16) {
            Closeable closeable = (Closeable)dataSource;
            Throwable error = (Throwable)null;

            try {
                List parsed = i.c((Cursor)closeable, rowMapper);
                records = parsed;
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                b.e.a_2.a(closeable, error);
            }
        } else {
            try {
                records = i.c(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }
        }

        return !((Collection)records).isEmpty();
    }

    public final boolean hasRestOn(int habitId, Date date) {
        j.b(date, "date");
        Calendar cal = Calendar.getInstance();
        j.a(cal, "cal");
        cal.setTimeInMillis(date.getTime());
        cal.add(6, 1);
        SQLiteDatabase db = this.database;
        j.a(db, "db");
        f sql = org.b.a.a.c.a(db, "habit_record").a("habit_id = {habitId} and time >= {startOfToday} and time < {startOfTomorrow} and type = 1", new e_2[]{f_2.a("habitId", Integer.valueOf(habitId)), f_2.a("startOfToday", Long.valueOf(DateUtils.startOfDay(Long.valueOf(date.getTime())))), f_2.a("startOfTomorrow", Long.valueOf(DateUtils.startOfDay(Long.valueOf(cal.getTimeInMillis()))))});
        org.b.a.a.d<HabitRecord> rowMapper = HabitRecord.companion.getParser();
        Cursor dataSource = sql.a();
        List records;
        if (Build.VERSION.SDK_INT >= 16) {
            Closeable closeable = (Closeable)dataSource;
            Throwable error = (Throwable)null;

            try {
                List parsed = i.c((Cursor)closeable, rowMapper);
                records = parsed;
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                b.e.a_2.a(closeable, error);
            }
        } else {
            try {
                records = i.c(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }
        }

        return !((Collection)records).isEmpty();
    }

    // 从最新记录起逐日向前统计连续打卡天数
    public final int getStreakDays(int habitId) {
        // Records are sorted with RecordTimeComparator. The loop below reads and removes them from
        // the end of the list.
        List records = b.a.h.a((Collection)b.a.h.a((Iterable)this.repository.getRecords(Integer.valueOf(habitId), true), (Comparator)new RecordTimeComparator()));
        boolean empty = records.isEmpty();
        int streak = 0;
        if (empty) {
            return 0;
        }
        Calendar checkDay;
        // If the latest record falls today, counting starts at today. Otherwise it starts at
        // yesterday, so a day not yet punched does not reset the streak.
        if (((HabitRecord)b.a.h.e(records)).getTimeStamp() >= DateUtils.startOfDay$default(null, 1, null)) {
            checkDay = Calendar.getInstance();
        } else {
            checkDay = Calendar.getInstance();
            checkDay.add(6, -1);
        }
        // checkDay is moved to the start of its day, because each record is compared against that
        // boundary.
        checkDay.setTimeInMillis(DateUtils.startOfDay(Long.valueOf(checkDay.getTimeInMillis())));
        while (!((Collection)records).isEmpty()) {
            long lastTime = ((HabitRecord)b.a.h.e(records)).getTimeStamp();
            // Example: records today, yesterday and three days ago give 2. The third record is
            // earlier than the start of the day before yesterday, so counting stops.
            if (lastTime < checkDay.getTimeInMillis()) {
                return streak;
            }
            // One record is consumed per day stepped back.
            records.remove(records.size() - 1);
            checkDay.add(6, -1);
            streak++;
        }
        return streak;
    }

    public final void refreshStatus() {
        // Today's habits are loaded before the status table is reset, and this query does not read
        // the status table.
        List habits = this.loadTodayHabits();
        this.initStatusRows();
        Iterable habitsIterable = (Iterable)habits;
        Collection notResting = (Collection)(new ArrayList());
        Iterator habitIterator = habitsIterable.iterator();

        while(habitIterator.hasNext()) {
            Object element = habitIterator.next();
            Habit habit = (Habit)element;
            // Habits with a rest record today are left out, so they take no status slot.
            if (!this.hasRestOn(habit.getId(), new Date())) {
                notResting.add(element);
            }
        }

        Iterable indexedHabits = b.a.h.f((Iterable)((List)notResting));
        Collection results = (Collection)(new ArrayList(b.a.h.a(indexedHabits, 10)));
        Iterator indexedIterator = indexedHabits.iterator();

        while(indexedIterator.hasNext()) {
            u entry = (u)indexedIterator.next();
            Habit habit = (Habit)entry.b();
            int position = entry.a();
            // Depends only on the position of the habit in the filtered list.
            int toShow = position <= 5 ? 1 : 0;
            int toLightUp = hasPunchOn$default(this, habit.getId(), null, 2, null) ? 1 : 0;

            // Slots are named "habit" plus (position + 1). A name that matches a placeholder
            // updates that row; any other name is inserted as a new row.
            HabitStatus statusItem = new HabitStatus("habit" + (position + 1), habit.getId(), habit.getTitle(), habit.getIcon(), toShow, toLightUp);
            this.saveStatus(statusItem);
            results.add(i_2.a);
        }

        List savedResults = (List)results;
    }

    public final boolean isAllDoneToday() {
        List habits = this.loadTodayHabits();
        // With no habits today the answer is true. This guard also keeps the reduce below from
        // reaching its empty-collection throw.
        if (habits.isEmpty()) {
            return true;
        } else {
            Iterable habitsIterable = (Iterable)this.loadTodayHabits();
            Collection doneFlags = (Collection)(new ArrayList(b.a.h.a(habitsIterable, 10)));
            Iterator habitIterator = habitsIterable.iterator();

            while(habitIterator.hasNext()) {
                Habit habit = (Habit)habitIterator.next();
                boolean done = false;
                // A habit counts as done today if it has either a punch or a rest record for
                // today.
                if (hasPunchOn$default(this, habit.getId(), null, 2, null) || hasRestOn$default(this, habit.getId(), null, 2, null)) {
                    done = true;
                }

                doneFlags.add(done);
            }

            Iterator flagIterator = ((Iterable)(List)doneFlags).iterator();
            if (!flagIterator.hasNext()) {
                throw new UnsupportedOperationException("Empty collection can't be reduced.");
            }
            Object res = flagIterator.next();
            while (flagIterator.hasNext()) {
                boolean flag = (Boolean)flagIterator.next();
                // Logical AND across all flags: a single unfinished habit makes the result false.
                res = (Boolean)res && flag;
            }
            return (Boolean)res;
        }
    }

    public final boolean isHabitComplete(int habitId) {
        // Id 0 is the habit_id that initStatusRows gives to empty slots.
        if (habitId == 0) {
            return false;
        } else {
            SQLiteDatabase db = this.database;
            j.a(db, "db");
            f sql = org.b.a.a.c.a(db, "habit").a("_id = {id}", new e_2[]{f_2.a("id", Integer.valueOf(habitId))});
            org.b.a.a.d<Habit> rowMapper = Habit.COLUMNS.getParser();
            Cursor dataSource = sql.a();
            Object habit;
            if (Build.VERSION.SDK_INT >= 16) {
                Closeable closeable = (Closeable)dataSource;
                Throwable error = (Throwable)null;

                try {
                    habit = i.a((Cursor)closeable, rowMapper);
                } catch (Throwable e) {
                    error = e;
                    throw e;
                } finally {
                    b.e.a_2.a(closeable, error);
                }
            } else {
                try {
                    habit = i.a(dataSource, rowMapper);
                } finally {
                    try {
                        dataSource.close();
                    } catch (Exception ignored) {
                    }

                }
            }

            int totalDaysLeft = HabitStatsKt.countUnfinishedDays((Habit)habit);
            Iterable records = (Iterable)this.loadRecords(habitId);
            Collection punchRecords = (Collection)(new ArrayList());
            Iterator recordIterator = records.iterator();

            while(recordIterator.hasNext()) {
                Object element = recordIterator.next();
                HabitRecord record = (HabitRecord)element;
                // Only type 0 records (punches) count toward completion; rest records do not.
                if (record.getType() == 0) {
                    punchRecords.add(element);
                }
            }

            // Complete once the punch count reaches countUnfinishedDays. For example, 30 punches
            // against 30 gives true, and 29 gives false.
            return ((List)punchRecords).size() >= totalDaysLeft;
        }
    }

    //获取总进度
    public final e_2<Integer, Integer> getProgress(int habitId) {
        SQLiteDatabase db = this.database;
        j.a(db, "db");
        f sql = org.b.a.a.c.a(db, "habit").a("_id = {id}", new e_2[]{f_2.a("id", Integer.valueOf(habitId))});
        org.b.a.a.d<Habit> rowMapper = Habit.COLUMNS.getParser();
        Cursor dataSource = sql.a();
        Object habit;
        if (Build.VERSION.SDK_INT >= 16) {
            Closeable closeable = (Closeable)dataSource;
            Throwable error = (Throwable)null;

            try {
                habit = i.a((Cursor)closeable, rowMapper);
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                b.e.a_2.a(closeable, error);
            }
        }  else {
            try {
                habit = i.a(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }
        }

        int totalDaysLeft = HabitStatsKt.countUnfinishedDays((Habit)habit);
        Iterable records = (Iterable)this.loadRecords(habitId);
        Collection punchRecords = (Collection)(new ArrayList());
        Iterator recordIterator = records.iterator();

        while(recordIterator.hasNext()) {
            Object element = recordIterator.next();
            HabitRecord record = (HabitRecord)element;
            if (record.getType() == 0) {
                punchRecords.add(element);
            }
        }

        Integer done = ((List)punchRecords).size();
        Integer total = totalDaysLeft;
        return new e_2<>(done, total);
    }

    //获取所有CUR_HABIT_STATUS值
    public final List<HabitStatus> getAllStatus() {
        org.b.a.a.d<HabitStatus> rowMapper = HabitStatus.COLUMNS.getParser();
        SQLiteDatabase db = this.database;
        j.a(db, "db");
        f sql = org.b.a.a.c.a(db, "CUR_HABIT_STATUS");
        Cursor dataSource = sql.a();
        Object result;
        if (Build.VERSION.SDK_INT >= 16) {
            Closeable closeable = (Closeable)dataSource;
            Throwable error = (Throwable)null;

            try {
                List parsed = i.c((Cursor)closeable, rowMapper);
                result = parsed;
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                b.e.a_2.a(closeable, error);
            }

            return (List)result;
        } else {
            try {
                result = i.c(dataSource, rowMapper);
            } finally {
                try {
                    dataSource.close();
                } catch (Exception ignored) {
                }

            }

            return (List)result;
        }
    }

    @Override
    public String getLoggerTag() {
        return b_2.a_2.a(this);
    }

    public static boolean hasPunchOn$default(PunchDatabase $self, int habitId, Date date, int mask, Object marker) {
        // Bit 2 of the mask marks the date argument as omitted, and the current time is used in
        // its place.
        if ((mask & 2) != 0) {
            date = new Date();
        }
        return $self.hasPunchOn(habitId, date);
    }

    public static boolean hasRestOn$default(PunchDatabase $self, int habitId, Date date, int mask, Object marker) {
        if ((mask & 2) != 0) {
            date = new Date();
        }
        return $self.hasRestOn(habitId, date);
    }

    public static final class Companion {
        private Companion() {
        }

        public final PunchDatabase getInstance() {
            return PunchDatabase.getSharedInstance();
        }

        /**
         * Returns the shared instance if one is set. Otherwise it builds one from this context and
         * stores it for later calls.
         */
        public final PunchDatabase getOrCreate(Context context) {
            j.b(context, "context");
            PunchDatabase existing = ((Companion)this).getInstance();
            if (existing != null) {
                return existing;
            }

            PunchDatabase created = new PunchDatabase(context, (g)null);
            PunchDatabase.companion.setInstance(created);
            return created;
        }

        public final void setInstance(PunchDatabase value) {
            PunchDatabase.setSharedInstance(value);
        }

        public Companion(g $constructor_marker) {
            this();
        }
    }

}
