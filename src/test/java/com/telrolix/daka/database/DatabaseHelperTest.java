package com.telrolix.daka.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrolix.daka.AppTest;
import com.telrolix.daka.model.Habit;
import com.telrolix.daka.model.RepeatMode;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** Upgrades of a version-3 database: the habit table gains its two timing-rule columns. */
public class DatabaseHelperTest extends AppTest {

    /** A version-3 habit table (no timing-rule columns) holding habit 1. */
    private static void createV3(SQLiteDatabase db) {
        // Nine columns, so version 4 should have ten.
        db.execSQL("CREATE TABLE habit(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, icon TEXT,"
                + " project_id INTEGER, leave_permitted INTEGER, leave_limit INTEGER, start_time INTEGER,"
                + " end_time INTEGER, status INTEGER)");
        db.execSQL("INSERT INTO habit(title, icon, project_id, leave_permitted, leave_limit, start_time, end_time, status)"
                + " VALUES ('Run', 'hbt_run', 1, 1, 2, 1000, 2000, 0)");
        db.setVersion(3);
    }

    /** Column name -> default value of the habit table, in table order. */
    private static Map<String, String> columns(SQLiteDatabase db) {
        Map<String, String> result = new LinkedHashMap<>();
        // In table_info rows, index 1 is the column name and index 4 its default; the
        // LinkedHashMap keeps table order, so the newest columns come last.
        try (Cursor c = db.rawQuery("PRAGMA table_info(habit)", null)) {
            while (c.moveToNext()) result.put(c.getString(1), c.getString(4));
        }
        return result;
    }

    private static String lastTwo(Map<String, String> columns) {
        Object[] names = columns.keySet().toArray();
        // For a version-5 table this gives habit_timing_rule=0,habit_timing_rule_flg=0.
        return names[names.length - 2] + "=" + columns.get(names[names.length - 2]) + ","
                + names[names.length - 1] + "=" + columns.get(names[names.length - 1]);
    }

    /** The app's database file, at version 3. */
    private SQLiteDatabase openV3File() {
        // The same path the helper opens, so it upgrades this file instead of creating a new one.
        File file = context.getDatabasePath("DakaApp.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        createV3(db);
        return db;
    }

    private void assertHabitLoads() {
        Habit habit = HabitRepository.companion.getOrCreate(context).getHabit(1);
        assertEquals("Run", habit.getTitle());
        assertEquals(2, habit.getLeaveLimit());
        assertEquals(2000L, habit.getEndTime());
        // Both new columns default to 0, which reads back as EVERYDAY and false.
        assertEquals(RepeatMode.EVERYDAY, habit.getHabitTimingRule());
        assertFalse(habit.isHabitTimingRuleFlg());
    }

    @Test
    public void openingAVersion3FileUpgradesItAndHabitsStillLoad() {
        // Closed first, so the helper opens the file itself and upgrades it from version 3.
        openV3File().close();

        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        assertEquals(5, db.getVersion());
        assertEquals("habit_timing_rule=0,habit_timing_rule_flg=0", lastTwo(columns(db)));
        db.close();
        assertHabitLoads();
    }

    @Test
    public void singleStepsAddOneColumnEach() {
        SQLiteDatabase db = openV3File();
        DatabaseHelper helper = new DatabaseHelper(context);

        // Calling onUpgrade directly runs one step at a time without changing the stored version.
        helper.onUpgrade(db, 3, 4);
        Map<String, String> v4 = columns(db);
        assertEquals(10, v4.size());
        assertEquals("0", v4.get("habit_timing_rule"));
        assertFalse(v4.containsKey("habit_timing_rule_flg"));

        helper.onUpgrade(db, 4, 5);
        assertEquals("habit_timing_rule=0,habit_timing_rule_flg=0", lastTwo(columns(db)));
        // Stamped as version 5, so the repository's helper, opening the same file, finds it
        // current and does not upgrade it again.
        db.setVersion(5);
        db.close();
        assertHabitLoads();
    }
}
