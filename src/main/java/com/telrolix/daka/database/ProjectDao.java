package com.telrolix.daka.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.telrolix.daka.model.Habit;
import com.telrolix.daka.model.Project;
import com.telrolix.daka.model.ProgressStatus;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.anko.AnkoLogger;
import org.jetbrains.anko.db.DatabaseKt;
import org.jetbrains.anko.db.RowParser;
import org.jetbrains.anko.db.SelectQueryBuilder;
import org.jetbrains.anko.db.SqlOrderDirection;
import org.jetbrains.anko.db.SqlParsersKt;

/**
 * Data access for the "project" table, shared as one instance. Saving or archiving a project also
 * changes that project's habits through HabitRepository.
 */
public final class ProjectDao implements AnkoLogger {
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);
    private final SQLiteDatabase database;
    private final HabitRepository habitService;
    private final PunchDatabase recordService;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker gVar) {
            this();
        }

        /**
         * Reuses the stored instance when there is one. Otherwise it builds a new one and stores
         * it, so later callers share the same database handle and repositories.
         */
        public final ProjectDao getInstance(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            ProjectDao instance = ProjectDao.getInstance();
            if (instance != null) {
                return instance;
            }
            ProjectDao dao = new ProjectDao(context, null);
            ProjectDao.setInstance(dao);
            return dao;
        }
    }

    /**
     * Volatile, so an instance stored by one thread is seen by reads on other threads.
     */
    private static volatile ProjectDao instance;

    public static final ProjectDao getInstance() {
        return instance;
    }

    public static final void setInstance(ProjectDao dao) {
        instance = dao;
    }

    @Override
    public String getLoggerTag() {
        return AnkoLogger.DefaultImpls.getLoggerTag(this);
    }

    /**
     * Both repositories are obtained with the application context, so they do not depend on the
     * lifetime of the caller's context.
     */
    private ProjectDao(Context context) {
        database = new DatabaseHelper(context).getWritableDatabase();
        HabitRepository.Companion companion2 = HabitRepository.companion;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        habitService = companion2.getOrCreate(applicationContext);
        PunchDatabase.Companion companion3 = PunchDatabase.companion;
        Context applicationContext2 = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext2, "context.applicationContext");
        recordService = companion3.getOrCreate(applicationContext2);
    }

    public /* synthetic */ ProjectDao(Context context, DefaultConstructorMarker gVar) {
        this(context);
    }

    // Default-argument bridge: bit 2 of the mask means "save habits too".
    public static /* synthetic */ int saveProject$default(ProjectDao dao, Project project, boolean z, int mask, Object marker) {
        return dao.saveProject(project, (mask & 2) != 0 ? true : z);
    }

    /**
     * An id of 0 means the project has no row yet. It is inserted, and the new id is returned. Any
     * other id updates the row with that _id and returns the same id. When z is true, the
     * project's habits are written too.
     */
    public final int saveProject(Project project, boolean z) {
        Intrinsics.checkParameterIsNotNull(project, "project");
        if (project.getId() == 0) {
            SQLiteDatabase sQLiteDatabase = database;
            Intrinsics.checkExpressionValueIsNotNull(sQLiteDatabase, "db");
            // The returned value is narrowed to int. It becomes both the result and the project id
            // stamped on every habit below.
            int i = (int) DatabaseKt.insert(sQLiteDatabase, "project", new Pair[]{TuplesKt.to("title", project.getTitle()), TuplesKt.to("desc", project.getDescription()), TuplesKt.to("start_time", Long.valueOf(project.getStartTime())), TuplesKt.to("end_time", Long.valueOf(project.getEndTime())), TuplesKt.to("status", Integer.valueOf(project.getStatus().getCode())), TuplesKt.to("progress", Integer.valueOf(project.getProgress()))});
            if (z) {
                for (Habit habit : project.getHabits()) {
                    // Each habit gets the new project id before it is saved, so it links to the
                    // row just inserted.
                    habit.setProjectId(i);
                    habitService.saveHabit(habit);
                }
            }
            return i;
        }
        SQLiteDatabase sQLiteDatabase2 = database;
        Intrinsics.checkExpressionValueIsNotNull(sQLiteDatabase2, "db");
        DatabaseKt.update(sQLiteDatabase2, "project", TuplesKt.to("title", project.getTitle()), TuplesKt.to("desc", project.getDescription()), TuplesKt.to("start_time", Long.valueOf(project.getStartTime())), TuplesKt.to("end_time", Long.valueOf(project.getEndTime())), TuplesKt.to("status", Integer.valueOf(project.getStatus().getCode())), TuplesKt.to("progress", Integer.valueOf(project.getProgress()))).whereArgs("_id = {id}", TuplesKt.to("id", Integer.valueOf(project.getId()))).exec();
        if (z) {
            // This syncs the habits of an existing project. Stored habits whose ids are absent
            // from project.getHabits() are deleted, then every current habit is saved. Example:
            // stored ids {3, 5, 8} and current ids {5, 8} means habit 3 is deleted, and 5 and 8
            // are saved again. If the current list is empty, every stored habit is deleted.
            List<Habit> projectHabits = HabitRepository.getProjectHabits$default(habitService, project.getId(), false, 2, null);
            Iterable<Habit> iterable = projectHabits;
            Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            for (Habit id : iterable) {
                arrayList.add(Integer.valueOf(id.getId()));
            }
            Iterable list = (List) arrayList;
            Collection arrayList2 = new ArrayList();
            for (Object next : list) {
                int intValue = ((Number) next).intValue();
                Iterable<Habit> habits = project.getHabits();
                Collection arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(habits, 10));
                for (Habit id2 : habits) {
                    arrayList3.add(Integer.valueOf(id2.getId()));
                }
                if (!((List) arrayList3).contains(Integer.valueOf(intValue))) {
                    arrayList2.add(next);
                }
            }
            for (Number intValue2 : (List<Number>) arrayList2) {
                habitService.deleteHabit(intValue2.intValue());
            }
            // Saving happens after the deletions, so a habit that is still listed is written again
            // rather than removed.
            for (Habit habit2 : project.getHabits()) {
                habit2.setProjectId(project.getId());
                habitService.saveHabit(habit2);
            }
        }
        return project.getId();
    }

    /**
     * Returns every project whose status is not ARCHIVED, highest _id first. A null num means no
     * limit; otherwise at most num rows are returned.
     */
    public final List<Project> getActiveProjects(Integer num) {
        List<Project> list;
        try {
            if (num == null) {
                SQLiteDatabase sQLiteDatabase = database;
                Intrinsics.checkExpressionValueIsNotNull(sQLiteDatabase, "db");
                SelectQueryBuilder query = DatabaseKt.select(sQLiteDatabase, "project").whereArgs("status != {archived_status}", TuplesKt.to("archived_status", Integer.valueOf(ProgressStatus.ARCHIVED.getCode()))).orderBy("_id", SqlOrderDirection.DESC);
                RowParser<Project> mapper = Project.Companion.getMapper();
                Cursor cursor = query.doExec();
                // Cursor is Closeable only from API 16. On older versions the cursor is closed by
                // hand, and any error from close() is swallowed so it cannot replace the query
                // result or the original exception.
                if (Build.VERSION.SDK_INT >= 16) {
                    Closeable closeable = (Closeable) cursor;
                    Throwable error = null;
                    try {
                        list = SqlParsersKt.parseList((Cursor) closeable, mapper);
                    } catch (Throwable th) {
                        error = th;
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(closeable, error);
                    }
                } else {
                    try {
                        list = SqlParsersKt.parseList(cursor, mapper);
                    } finally {
                        try {
                            cursor.close();
                        } catch (Exception unused) {
                        }
                    }
                }
                return list;
            }
            SQLiteDatabase sQLiteDatabase = database;
            Intrinsics.checkExpressionValueIsNotNull(sQLiteDatabase, "db");
            SelectQueryBuilder query = DatabaseKt.select(sQLiteDatabase, "project").whereArgs("status != {archived_status}", TuplesKt.to("archived_status", Integer.valueOf(ProgressStatus.ARCHIVED.getCode()))).orderBy("_id", SqlOrderDirection.DESC).limit(num.intValue());
            RowParser<Project> mapper = Project.Companion.getMapper();
            Cursor cursor = query.doExec();
            if (Build.VERSION.SDK_INT >= 16) {
                Closeable closeable = (Closeable) cursor;
                Throwable error = null;
                try {
                    list = SqlParsersKt.parseList((Cursor) closeable, mapper);
                } catch (Throwable th) {
                    error = th;
                    throw th;
                } finally {
                    CloseableKt.closeFinally(closeable, error);
                }
            } else {
                try {
                    list = SqlParsersKt.parseList(cursor, mapper);
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception unused2) {
                    }
                }
            }
            return list;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The project is kept but marked ARCHIVED. Its habits are deleted, not marked, so they do not
     * come back if the status changes later.
     */
    public final void archiveProject(int i) {
        findProject(Integer.valueOf(i));
        SQLiteDatabase sQLiteDatabase = database;
        Intrinsics.checkExpressionValueIsNotNull(sQLiteDatabase, "db");
        DatabaseKt.update(sQLiteDatabase, "project", TuplesKt.to("status", Integer.valueOf(ProgressStatus.ARCHIVED.getCode()))).whereArgs("_id = {id}", TuplesKt.to("id", Integer.valueOf(i))).exec();
        for (Habit habit : (List<Habit>) HabitRepository.getProjectHabits$default(habitService, i, false, 2, null)) {
            habitService.deleteHabit(habit.getId());
        }
    }

    /**
     * A null id returns null without a query. Otherwise at most one row matching _id is read.
     */
    public final Project findProject(Integer num) {
        Project found;
        try {
            if (num == null) {
                return null;
            }
            SQLiteDatabase sQLiteDatabase = database;
            Intrinsics.checkExpressionValueIsNotNull(sQLiteDatabase, "db");
            SelectQueryBuilder query = DatabaseKt.select(sQLiteDatabase, "project").whereArgs("_id = {id}", TuplesKt.to("id", num)).limit(1);
            RowParser<Project> mapper = Project.Companion.getMapper();
            Cursor cursor = query.doExec();
            if (Build.VERSION.SDK_INT >= 16) {
                Closeable closeable = (Closeable) cursor;
                Throwable error = null;
                try {
                    found = SqlParsersKt.parseSingle((Cursor) closeable, mapper);
                } catch (Throwable th) {
                    error = th;
                    throw th;
                } finally {
                    CloseableKt.closeFinally(closeable, error);
                }
            } else {
                try {
                    found = SqlParsersKt.parseSingle(cursor, mapper);
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception unused) {
                    }
                }
            }
            return found;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it. The call never returns;
     * callers write "throw rethrow(...)" only so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
