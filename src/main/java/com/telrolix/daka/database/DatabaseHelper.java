package com.telrolix.daka.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.b.a.a.n;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public static final Companion companion = new Companion(null);

    /**
     * Builds the version-5 schema directly, so habit already has habit_timing_rule and
     * habit_timing_rule_flg and a fresh install never runs onUpgrade.
     */
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        org.b.a.a.c.a(db, "project", true, TuplesKt.to("_id", n.a().a(n.c()).a(n.d())), TuplesKt.to("title", n.b()), TuplesKt.to("desc", n.b()), TuplesKt.to("status", n.a()), TuplesKt.to("progress", n.a()), TuplesKt.to("start_time", n.a()), TuplesKt.to("end_time", n.a()));
        org.b.a.a.c.a(db, "CUR_HABIT_STATUS", true, TuplesKt.to("habit_index", n.b().a(n.c()).a(n.e())), TuplesKt.to("habit_id", n.a()), TuplesKt.to("name", n.b()), TuplesKt.to("icon_name", n.b()), TuplesKt.to("to_show", n.a()), TuplesKt.to("to_light_up", n.a()));
        org.b.a.a.c.a(db, "habit", true, TuplesKt.to("_id", n.a().a(n.c()).a(n.d())), TuplesKt.to("title", n.b()), TuplesKt.to("icon", n.b()), TuplesKt.to("project_id", n.a()), TuplesKt.to("leave_permitted", n.a()), TuplesKt.to("leave_limit", n.a()), TuplesKt.to("start_time", n.a()), TuplesKt.to("end_time", n.a()), TuplesKt.to("status", n.a()), TuplesKt.to("habit_timing_rule", n.a()), TuplesKt.to("habit_timing_rule_flg", n.a()));
        org.b.a.a.c.a(db, "habit_record", true, TuplesKt.to("_id", n.a().a(n.c()).a(n.d())), TuplesKt.to("habit_id", n.a()), TuplesKt.to("type", n.a()), TuplesKt.to("time", n.a()), TuplesKt.to("comments", n.b()));
        org.b.a.a.c.a(db, "achievement", true, TuplesKt.to("_id", n.a().a(n.c()).a(n.d())), TuplesKt.to("projectId", n.a()), TuplesKt.to("habitId", n.a()), TuplesKt.to("type", n.b()), TuplesKt.to("date", n.a()));
    }

    /**
     * Routed through onUpgrade, whose branches all need newVersion above oldVersion, so a
     * downgrade runs no statement and the existing tables are kept.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Handles only the exact pairs 3 to 4, 4 to 5 and 3 to 5; any other pair runs nothing. Raising
     * the version passed in the constructor needs matching branches here.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        if (newVersion == 4 && oldVersion == 3) {
            db.execSQL("ALTER TABLE habit ADD COLUMN habit_timing_rule INTEGER DEFAULT 0");
        }
        if (newVersion == 5 && oldVersion == 4) {
            db.execSQL("ALTER TABLE habit ADD COLUMN habit_timing_rule_flg INTEGER DEFAULT 0");
        }
        // Jumping straight from 3 adds both columns, the rule column first, just as the two single
        // steps would.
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
        super(context, "DakaApp.db", null, 5);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
