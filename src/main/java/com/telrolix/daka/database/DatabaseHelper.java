/*
 * Defines and migrates the SQLite schema of the app database "DakaApp.db" at version 5. On a first
 * open, onCreate builds five tables (project, CUR_HABIT_STATUS, habit, habit_record, achievement)
 * already in their version 5 form, so a fresh install never runs onUpgrade. On an older file,
 * onUpgrade adds the habit timing columns that the stored version lacks. onDowngrade routes to the
 * same code.
 */
package com.telrolix.daka.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.db.DatabaseKt;
import org.jetbrains.anko.db.SqlTypesKt;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public static final Companion companion = new Companion(null);

    /**
     * Each createTable call passes true for ifNotExists, so an existing table with the same name
     * is left untouched instead of causing an error.
     */
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        DatabaseKt.createTable(db, "project", true, TuplesKt.to("_id", SqlTypesKt.getINTEGER().plus(SqlTypesKt.getPRIMARY_KEY()).plus(SqlTypesKt.getAUTOINCREMENT())), TuplesKt.to("title", SqlTypesKt.getTEXT()), TuplesKt.to("desc", SqlTypesKt.getTEXT()), TuplesKt.to("status", SqlTypesKt.getINTEGER()), TuplesKt.to("progress", SqlTypesKt.getINTEGER()), TuplesKt.to("start_time", SqlTypesKt.getINTEGER()), TuplesKt.to("end_time", SqlTypesKt.getINTEGER()));
        // Unlike the other tables, this one is keyed by a text habit_index instead of an
        // autoincrement _id.
        DatabaseKt.createTable(db, "CUR_HABIT_STATUS", true, TuplesKt.to("habit_index", SqlTypesKt.getTEXT().plus(SqlTypesKt.getPRIMARY_KEY()).plus(SqlTypesKt.getUNIQUE())), TuplesKt.to("habit_id", SqlTypesKt.getINTEGER()), TuplesKt.to("name", SqlTypesKt.getTEXT()), TuplesKt.to("icon_name", SqlTypesKt.getTEXT()), TuplesKt.to("to_show", SqlTypesKt.getINTEGER()), TuplesKt.to("to_light_up", SqlTypesKt.getINTEGER()));
        // Already includes habit_timing_rule and habit_timing_rule_flg. Any new habit column must
        // also get an ALTER step in onUpgrade for existing databases.
        DatabaseKt.createTable(db, "habit", true, TuplesKt.to("_id", SqlTypesKt.getINTEGER().plus(SqlTypesKt.getPRIMARY_KEY()).plus(SqlTypesKt.getAUTOINCREMENT())), TuplesKt.to("title", SqlTypesKt.getTEXT()), TuplesKt.to("icon", SqlTypesKt.getTEXT()), TuplesKt.to("project_id", SqlTypesKt.getINTEGER()), TuplesKt.to("leave_permitted", SqlTypesKt.getINTEGER()), TuplesKt.to("leave_limit", SqlTypesKt.getINTEGER()), TuplesKt.to("start_time", SqlTypesKt.getINTEGER()), TuplesKt.to("end_time", SqlTypesKt.getINTEGER()), TuplesKt.to("status", SqlTypesKt.getINTEGER()), TuplesKt.to("habit_timing_rule", SqlTypesKt.getINTEGER()), TuplesKt.to("habit_timing_rule_flg", SqlTypesKt.getINTEGER()));
        DatabaseKt.createTable(db, "habit_record", true, TuplesKt.to("_id", SqlTypesKt.getINTEGER().plus(SqlTypesKt.getPRIMARY_KEY()).plus(SqlTypesKt.getAUTOINCREMENT())), TuplesKt.to("habit_id", SqlTypesKt.getINTEGER()), TuplesKt.to("type", SqlTypesKt.getINTEGER()), TuplesKt.to("time", SqlTypesKt.getINTEGER()), TuplesKt.to("comments", SqlTypesKt.getTEXT()));
        DatabaseKt.createTable(db, "achievement", true, TuplesKt.to("_id", SqlTypesKt.getINTEGER().plus(SqlTypesKt.getPRIMARY_KEY()).plus(SqlTypesKt.getAUTOINCREMENT())), TuplesKt.to("projectId", SqlTypesKt.getINTEGER()), TuplesKt.to("habitId", SqlTypesKt.getINTEGER()), TuplesKt.to("type", SqlTypesKt.getTEXT()), TuplesKt.to("date", SqlTypesKt.getINTEGER()));
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default downgrade handling, which throws. With
     * newVersion below oldVersion, none of onUpgrade's conditions hold, so the schema is kept as
     * is.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        onUpgrade(db, oldVersion, newVersion);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        // Each branch covers one exact version pair. A version 3 file opened at version 5 takes
        // only the third branch and gets both columns, with existing rows set to 0.
        if (newVersion == 4 && oldVersion == 3) {
            db.execSQL("ALTER TABLE habit ADD COLUMN habit_timing_rule INTEGER DEFAULT 0");
        }
        if (newVersion == 5 && oldVersion == 4) {
            db.execSQL("ALTER TABLE habit ADD COLUMN habit_timing_rule_flg INTEGER DEFAULT 0");
        }
        if (newVersion == 5 && oldVersion == 3) {
            db.execSQL("ALTER TABLE habit ADD COLUMN habit_timing_rule INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE habit ADD COLUMN habit_timing_rule_flg INTEGER DEFAULT 0");
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public DatabaseHelper(Context context) {
        // Version 5 here must agree with the tables built in onCreate and the version pairs
        // handled in onUpgrade.
        super(context, "DakaApp.db", null, 5);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
