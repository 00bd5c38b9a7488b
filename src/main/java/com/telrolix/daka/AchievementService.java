/*
 * Awards achievements in response to app broadcasts about records and projects. onCreate registers
 * a receiver for four actions; on each broadcast the receiver refreshes the service fields and
 * reopens the database, then calls createAchievement, which picks at most one achievement from the
 * action and the current habit or project state. A chosen achievement is stored as a row in the
 * achievement table and shown by starting AchievementActivity. hasDayClear and hasFirstProject
 * read that same table, so the first-project award is not given again while its row exists and day
 * clear is given at most once per day. The service fields must be set before createAchievement
 * runs, and the receiver does this by assigning them first.
 */
package com.telrolix.daka;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.telrolix.daka.activity.AchievementActivity;
import com.telrolix.daka.database.DatabaseHelper;
import com.telrolix.daka.database.HabitRepository;
import com.telrolix.daka.database.ProjectDao;
import com.telrolix.daka.database.PunchDatabase;
import com.telrolix.daka.database.RecordService;
import com.telrolix.daka.model.Achievement;
import com.telrolix.daka.model.AchievementType;

import kotlin.NotImplementedError;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoLogger;
import org.jetbrains.anko.db.DatabaseKt;
import org.jetbrains.anko.db.RowParser;
import org.jetbrains.anko.db.SelectQueryBuilder;
import org.jetbrains.anko.db.SqlParsersKt;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.Date;
import java.util.List;

public final class AchievementService extends Service implements AnkoLogger {
    /**
     * Created in onCreate and unregistered in onDestroy; the same instance must reach both calls.
     */
    private BroadcastReceiver changeReceiver;
    /**
     * Provides completion, progress and streak data; the receiver reassigns it on every broadcast
     * before createAchievement reads it, and reading it while unset throws.
     */
    public PunchDatabase habitStatusService;
    /**
     * Writable handle on the achievement table, null until the first broadcast; each broadcast
     * closes the old handle and opens a new one, and onDestroy closes the last.
     */
    private SQLiteDatabase database;
    /**
     * Used only to count active projects for the first-project award.
     */
    public ProjectDao projectService;
    /**
     * Supplies a habit's records for the first-record check.
     */
    public RecordService recordService;
    public HabitRepository habitService;

    /**
     * Chooses at most one achievement for the broadcast, inserts a matching row when one is
     * chosen, and returns it or null; projectId and habitId stay 0 unless the branch reads them
     * from the extras.
     */
    private final Achievement createAchievement(Intent intent) {
        int habitId;
        int projectId;
        Achievement achievement = null;
        String action = intent.getAction();
        if (action != null) {
            int hashCode = action.hashCode();
            // The switch on hashCode only narrows the candidates; each case confirms with equals,
            // and an action whose hash collides but whose text differs falls through to zeros and
            // no achievement.
            switch (hashCode) {
                case 1992530771:
                    if (!action.equals("com.telrolix.daka.PROJECT_CHANGE")) {
                        projectId = 0;
                        habitId = 0;
                        break;
                    } else {
                        ProjectDao projectDao = this.projectService;
                        if (projectDao == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("projectService");
                        }
                        // Fires only when exactly one active project exists and no first-project
                        // row is stored; e.g. a count of 1 with an empty table awards it, and the
                        // inserted row blocks it on later broadcasts even if the count is 1 again.
                        if (projectDao.getActiveProjects(null).size() == 1 && !hasFirstProject()) {
                            achievement = new Achievement(0, 0, 0, AchievementType.FIRST_PROJECT, new Date().getTime());
                        }
                        projectId = 0;
                        habitId = 0;
                        break;
                    }
                case 1455548245:
                    if (!action.equals("com.telrolix.daka.PROJECT_FINISHED")) {
                        projectId = 0;
                        habitId = 0;
                        break;
                    } else {
                        Bundle extras = intent.getExtras();
                        // Missing extras give project id 0, and a project completion is awarded on
                        // every such broadcast with no check against earlier rows.
                        projectId = extras != null ? extras.getInt("projectId") : 0;
                        achievement = new Achievement(0, projectId, 0, AchievementType.PROJECT_COMPLETE, new Date().getTime());
                        habitId = 0;
                        break;
                    }
                case -781686751:
                case 525365321:
                    // Both record actions run the same checks; the hash decides which string
                    // equals must match.
                    boolean isRecordChange = hashCode == -781686751
                            ? action.equals("com.telrolix.daka.RECORD_CHANGE")
                            : action.equals("com.telrolix.daka.RECORD_CHANGE_NOTIFICATION");
                    if (!isRecordChange) {
                        projectId = 0;
                        habitId = 0;
                        break;
                    } else {
                        Bundle extras = intent.getExtras();
                        // Missing extras give habit id 0, which is still passed to every check
                        // below.
                        habitId = extras != null ? extras.getInt("habitId") : 0;
                        achievement = null;
                        PunchDatabase punchDatabase = this.habitStatusService;
                        if (punchDatabase == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("habitStatusService");
                        }
                        // A first record made today skips the remaining checks.
                        recordChecks:
                        {
                            // Checks run in priority order and the first hit wins: habit complete,
                            // first record today, day clear, over ninety percent, then a three-day
                            // streak.
                            if (punchDatabase.isHabitComplete(habitId)) {
                                achievement = new Achievement(0, 0, habitId, AchievementType.HABIT_COMPLETE, new Date().getTime());
                            } else {
                                RecordService recordService = this.recordService;
                                if (recordService == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("recordService");
                                }
                                // Only a habit with exactly one record qualifies, and that record
                                // must be stamped at or after the start of today; an older single
                                // record falls through to the day checks.
                                if (recordService.getRecords(Integer.valueOf(habitId), true).size() == 1) {
                                    recordService = this.recordService;
                                    if (recordService == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("recordService");
                                    }
                                    if (recordService.getRecords(Integer.valueOf(habitId), true).get(0).getTimeStamp() >= DateUtils.startOfDay$default(null, 1, null)) {
                                        achievement = new Achievement(0, 0, habitId, AchievementType.FIRST_RECORD_IN_HABIT, new Date().getTime());
                                        break recordChecks;
                                    }
                                }
                                punchDatabase = this.habitStatusService;
                                if (punchDatabase == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("habitStatusService");
                                }
                                // Day clear is granted at most once per day because hasDayClear
                                // looks for a DAY_CLEAR row dated today.
                                if (punchDatabase.isAllDoneToday() && !hasDayClear()) {
                                    achievement = new Achievement(0, 0, 0, AchievementType.DAY_CLEAR, new Date().getTime());
                                } else if (isNinetyPercentComplete(habitId)) {
                                    achievement = new Achievement(0, 0, habitId, AchievementType.NINETY_PERCENTS_COMPLETE, new Date().getTime());
                                } else if (isThreeDaysComplete(habitId)) {
                                    achievement = new Achievement(0, 0, habitId, AchievementType.THREE_DAYS_COMPLETE, new Date().getTime());
                                }
                            }
                        }
                        projectId = 0;
                        break;
                    }
                default:
                    projectId = 0;
                    habitId = 0;
                    break;
            }
        } else {
            projectId = 0;
            habitId = 0;
        }
        // The row takes its own timestamp, so its date can differ by a few milliseconds from the
        // one inside the returned Achievement.
        if (achievement != null) {
            SQLiteDatabase db = this.database;
            if (db == null) {
                Intrinsics.throwNpe();
            }
            // The type is stored as its enum name; hasDayClear and hasFirstProject query on those
            // names, so renaming an enum constant would hide existing rows.
            DatabaseKt.insert(db, "achievement", new Pair[]{
                    TuplesKt.to("projectId", Integer.valueOf(projectId)),
                    TuplesKt.to("habitId", Integer.valueOf(habitId)),
                    TuplesKt.to("type", achievement.getType().name()),
                    TuplesKt.to("date", Long.valueOf(new Date().getTime()))});
        }
        return achievement;
    }

    /**
     * Returns true when any DAY_CLEAR row has a date at or after the start of today, so
     * yesterday's award does not block today's.
     */
    private final boolean hasDayClear() {
        SQLiteDatabase db = this.database;
        if (db == null) {
            Intrinsics.throwNpe();
        }
        SelectQueryBuilder query = DatabaseKt.select(db, "achievement")
                .whereArgs("type = {day_clear} AND date >= {start_of_today}",
                        TuplesKt.to("day_clear", AchievementType.DAY_CLEAR.name()),
                        TuplesKt.to("start_of_today", Long.valueOf(DateUtils.startOfDay(null))));
        RowParser<Achievement> parser = Achievement.Companion.getMapper();
        Cursor cursor = query.doExec();
        List<Achievement> list;
        // Cursor is Closeable only from API 16 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Recording the failure lets closeFinally close the cursor and attach any close error
            // to the original exception instead of replacing it.
            Throwable failure = null;
            try {
                list = SqlParsersKt.parseList(cursor, parser);
            } catch (Throwable thrown) {
                failure = thrown;
                throw thrown;
            } finally {
                CloseableKt.closeFinally(cursor, failure);
            }
        } else {
            // Here the cursor is closed directly and any close error is dropped, so only a parse
            // failure propagates.
            try {
                list = SqlParsersKt.parseList(cursor, parser);
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return !list.isEmpty();
    }

    /**
     * Returns true if any FIRST_PROJECT row exists, with no date limit.
     */
    private final boolean hasFirstProject() {
        SQLiteDatabase db = this.database;
        if (db == null) {
            Intrinsics.throwNpe();
        }
        SelectQueryBuilder query = DatabaseKt.select(db, "achievement")
                .whereArgs("type = {first_project}",
                        TuplesKt.to("first_project", AchievementType.FIRST_PROJECT.name()));
        RowParser<Achievement> parser = Achievement.Companion.getMapper();
        Cursor cursor = query.doExec();
        List<Achievement> list;
        // Cursor is Closeable only from API 16 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Throwable failure = null;
            try {
                list = SqlParsersKt.parseList(cursor, parser);
            } catch (Throwable thrown) {
                failure = thrown;
                throw thrown;
            } finally {
                CloseableKt.closeFinally(cursor, failure);
            }
        } else {
            try {
                list = SqlParsersKt.parseList(cursor, parser);
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return !list.isEmpty();
    }

    /**
     * Divides the first value of the progress pair by the second as floats against a strict bound:
     * 19 and 20 give 0.95 and pass, 9 and 10 give exactly 0.9 and fail. A zero second value does
     * not throw: 0 over 0 is NaN and fails, and a positive first value gives Infinity and passes.
     */
    private final boolean isNinetyPercentComplete(int habitId) {
        PunchDatabase punchDatabase = this.habitStatusService;
        if (punchDatabase == null) {
            Intrinsics.throwUninitializedPropertyAccessException("habitStatusService");
        }
        Pair<Integer, Integer> progress = punchDatabase.getProgress(habitId);
        return ((float) progress.getFirst().intValue()) / ((float) progress.getSecond().intValue()) > 0.9f;
    }

    /**
     * Matches a streak of exactly 3 days, so streaks of 2 or 4 do not qualify.
     */
    private final boolean isThreeDaysComplete(int habitId) {
        PunchDatabase punchDatabase = this.habitStatusService;
        if (punchDatabase == null) {
            Intrinsics.throwUninitializedPropertyAccessException("habitStatusService");
        }
        return punchDatabase.getStreakDays(habitId) == 3;
    }

    /**
     * Unlike the other setters this accepts null, which the null checks on database reads then
     * turn into a NullPointerException.
     */
    public final void setDatabase(SQLiteDatabase db) {
        this.database = db;
    }

    /**
     * Rejects null with an exception before assigning, as do the other service setters.
     */
    public final void setHabitStatusService(PunchDatabase punchDatabase) {
        Intrinsics.checkParameterIsNotNull(punchDatabase, "<set-?>");
        this.habitStatusService = punchDatabase;
    }

    public final void setProjectService(ProjectDao projectDao) {
        Intrinsics.checkParameterIsNotNull(projectDao, "<set-?>");
        this.projectService = projectDao;
    }

    public final void setRecordService(RecordService recordService) {
        Intrinsics.checkParameterIsNotNull(recordService, "<set-?>");
        this.recordService = recordService;
    }

    public final void setHabitService(HabitRepository habitRepository) {
        Intrinsics.checkParameterIsNotNull(habitRepository, "<set-?>");
        this.habitService = habitRepository;
    }

    @Override
    public String getLoggerTag() {
        return AnkoLogger.DefaultImpls.getLoggerTag(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        throw new NotImplementedError("An operation is not implemented: Return the communication channel to the service.");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each broadcast rebuilds every service reference from the application context before
        // evaluating, so createAchievement finds them set.
        this.changeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                Context applicationContext = context.getApplicationContext();
                Intrinsics.checkExpressionValueIsNotNull(applicationContext, "appContext");
                AchievementService.this.setHabitStatusService(PunchDatabase.companion.getOrCreate(applicationContext));
                AchievementService.this.setHabitService(HabitRepository.companion.getOrCreate(applicationContext));
                AchievementService.this.setRecordService(RecordService.Companion.obtain(applicationContext));
                AchievementService.this.setProjectService(ProjectDao.companion.getInstance(applicationContext));
                // The previous handle is closed before the new one replaces it, so only one stays
                // open.
                if (AchievementService.this.database != null) {
                    AchievementService.this.database.close();
                }
                AchievementService.this.setDatabase(new DatabaseHelper(context).getWritableDatabase());
                if (intent == null) {
                    Intrinsics.throwNpe();
                }
                // A null result starts nothing; otherwise the Achievement travels to
                // AchievementActivity as the extra named achievement.
                Achievement achievement = createAchievement(intent);
                if (achievement != null) {
                    Intent activityIntent = AnkoInternals.createIntent(AchievementService.this, AchievementActivity.class,
                            new Pair[]{TuplesKt.to("achievement", achievement)});
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context
                    // that is not an Activity.
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityIntent);
                }
            }
        };
        // Only these four actions reach the receiver, and each must also be matched in
        // createAchievement's switch or it yields no achievement.
        IntentFilter intentFilter = new IntentFilter("com.telrolix.daka.RECORD_CHANGE");
        intentFilter.addAction("com.telrolix.daka.PROJECT_CHANGE");
        intentFilter.addAction("com.telrolix.daka.PROJECT_FINISHED");
        intentFilter.addAction("com.telrolix.daka.RECORD_CHANGE_NOTIFICATION");
        registerReceiver(this.changeReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, then closes the database if a broadcast
        // ever opened it.
        unregisterReceiver(this.changeReceiver);
        if (this.database != null) {
            this.database.close();
        }
    }
}
