/*
 * Stores projects in the project table and keeps each project's habits in step through
 * HabitRepository. One instance is held in a static volatile field and created on first request by
 * Companion.getInstance, which opens a writable database through DatabaseHelper. saveProject
 * inserts or updates a row and, on request, writes the habit list. getActiveProjects and
 * findProject read rows through Project's row mapper and close each cursor. archiveProject sets a
 * project's status to ARCHIVED and deletes its habits.
 */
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.anko.AnkoLogger;
import org.jetbrains.anko.db.DatabaseKt;
import org.jetbrains.anko.db.RowParser;
import org.jetbrains.anko.db.SelectQueryBuilder;
import org.jetbrains.anko.db.SqlOrderDirection;
import org.jetbrains.anko.db.SqlParsersKt;

public final class ProjectDao implements AnkoLogger {
    public static final Companion companion = new Companion(null);
    private final SQLiteDatabase database;
    private final HabitRepository habitService;
    private final PunchDatabase recordService;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the stored instance if there is one; otherwise it builds one from the given
         * context and stores it, so later callers share that instance whatever context they pass.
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

    private static volatile ProjectDao instance;

    public static final ProjectDao getInstance() {
        return instance;
    }

    /**
     * Public setter, so any caller can replace or clear the shared instance that
     * Companion.getInstance returns.
     */
    public static final void setInstance(ProjectDao dao) {
        instance = dao;
    }

    @Override
    public String getLoggerTag() {
        return AnkoLogger.DefaultImpls.getLoggerTag(this);
    }

    private ProjectDao(Context context) {
        // The writable database is opened once here and reused by every query this instance runs.
        database = new DatabaseHelper(context).getWritableDatabase();
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        habitService = HabitRepository.companion.getOrCreate(applicationContext);
        recordService = PunchDatabase.companion.getOrCreate(applicationContext);
    }

    public /* synthetic */ ProjectDao(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    // Default-argument bridge: bit 2 of the mask means "save habits too".
    public static /* synthetic */ int saveProject$default(ProjectDao dao, Project project, boolean saveHabits, int mask, Object marker) {
        // When the bit is set, true is used and the saveHabits argument is ignored; when it is
        // clear, the argument passes through. Example: mask 2 with saveHabits false still saves
        // habits, while mask 0 with false does not.
        return dao.saveProject(project, (mask & 2) != 0 ? true : saveHabits);
    }

    /**
     * An id of 0 means the project has no row yet. It is inserted, and the new id is returned. Any
     * other id updates the row with that _id and returns the same id. When saveHabits is true, the
     * project's habits are written too.
     */
    public final int saveProject(Project project, boolean saveHabits) {
        Intrinsics.checkParameterIsNotNull(project, "project");
        if (project.getId() == 0) {
            SQLiteDatabase db = database;
            Intrinsics.checkExpressionValueIsNotNull(db, "db");
            // The insert's long row id is narrowed to int, and the status is stored as its numeric
            // code.
            int projectId = (int) DatabaseKt.insert(db, "project", new Pair[]{TuplesKt.to("title", project.getTitle()), TuplesKt.to("desc", project.getDescription()), TuplesKt.to("start_time", Long.valueOf(project.getStartTime())), TuplesKt.to("end_time", Long.valueOf(project.getEndTime())), TuplesKt.to("status", Integer.valueOf(project.getStatus().getCode())), TuplesKt.to("progress", Integer.valueOf(project.getProgress()))});
            if (saveHabits) {
                for (Habit habit : project.getHabits()) {
                    // Each habit gets the new project id before it is saved, so its row links to
                    // the project just inserted.
                    habit.setProjectId(projectId);
                    habitService.saveHabit(habit);
                }
            }
            return projectId;
        }
        SQLiteDatabase db = database;
        Intrinsics.checkExpressionValueIsNotNull(db, "db");
        // Overwrites all six columns of the row with this _id; if no such row exists, nothing is
        // written and the id is still returned.
        DatabaseKt.update(db, "project", TuplesKt.to("title", project.getTitle()), TuplesKt.to("desc", project.getDescription()), TuplesKt.to("start_time", Long.valueOf(project.getStartTime())), TuplesKt.to("end_time", Long.valueOf(project.getEndTime())), TuplesKt.to("status", Integer.valueOf(project.getStatus().getCode())), TuplesKt.to("progress", Integer.valueOf(project.getProgress()))).whereArgs("_id = {id}", TuplesKt.to("id", Integer.valueOf(project.getId()))).exec();
        if (saveHabits) {
            // Habit sync: stored habits of this project whose ids are absent from
            // project.getHabits() are deleted first, then every current habit is saved. Example:
            // stored ids 3, 5 and 7 with current ids 3, 7 and 0 delete habit 5 and save 3, 7 and
            // 0. The list of current ids is rebuilt for each stored id, so the cost grows with the
            // product of the two counts.
            List<Habit> projectHabits = HabitRepository.getProjectHabits$default(habitService, project.getId(), false, 2, null);
            Iterable<Habit> storedHabits = projectHabits;
            Collection storedIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(storedHabits, 10));
            for (Habit stored : storedHabits) {
                storedIds.add(Integer.valueOf(stored.getId()));
            }
            Iterable storedIdList = (List) storedIds;
            Collection removedIds = new ArrayList();
            for (Object next : storedIdList) {
                int storedId = ((Number) next).intValue();
                Iterable<Habit> habits = project.getHabits();
                Collection currentIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(habits, 10));
                for (Habit current : habits) {
                    currentIds.add(Integer.valueOf(current.getId()));
                }
                if (!((List) currentIds).contains(Integer.valueOf(storedId))) {
                    removedIds.add(next);
                }
            }
            for (Number removedId : (List<Number>) removedIds) {
                habitService.deleteHabit(removedId.intValue());
            }
            for (Habit habit : project.getHabits()) {
                // Every current habit is linked to this project before saving, whatever projectId
                // it held before.
                habit.setProjectId(project.getId());
                habitService.saveHabit(habit);
            }
        }
        return project.getId();
    }

    /**
     * Returns every project whose status is not ARCHIVED, highest _id first. A null limit means no
     * limit; otherwise at most limit rows are returned.
     */
    public final List<Project> getActiveProjects(Integer limit) {
        List<Project> list;
        try {
            if (limit == null) {
                SQLiteDatabase db = database;
                Intrinsics.checkExpressionValueIsNotNull(db, "db");
                // Both branches run the same query, highest _id first; this branch applies no
                // limit.
                SelectQueryBuilder query = DatabaseKt.select(db, "project").whereArgs("status != {archived_status}", TuplesKt.to("archived_status", Integer.valueOf(ProgressStatus.ARCHIVED.getCode()))).orderBy("_id", SqlOrderDirection.DESC);
                RowParser<Project> mapper = Project.Companion.getMapper();
                Cursor cursor = query.doExec();
                // Cursor is Closeable only from API 16. On newer devices closeFinally closes it
                // and keeps a parse error as the primary exception. On older devices the cursor is
                // closed directly and any failure to close is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Throwable error = null;
                    try {
                        list = SqlParsersKt.parseList(cursor, mapper);
                    } catch (Throwable th) {
                        error = th;
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(cursor, error);
                    }
                } else {
                    try {
                        list = SqlParsersKt.parseList(cursor, mapper);
                    } finally {
                        try {
                            cursor.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return list;
            }
            SQLiteDatabase db = database;
            Intrinsics.checkExpressionValueIsNotNull(db, "db");
            // A non-null limit becomes a SQL LIMIT on the same query, so a limit of 0 gives an
            // empty list.
            SelectQueryBuilder query = DatabaseKt.select(db, "project").whereArgs("status != {archived_status}", TuplesKt.to("archived_status", Integer.valueOf(ProgressStatus.ARCHIVED.getCode()))).orderBy("_id", SqlOrderDirection.DESC).limit(limit.intValue());
            RowParser<Project> mapper = Project.Companion.getMapper();
            Cursor cursor = query.doExec();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Throwable error = null;
                try {
                    list = SqlParsersKt.parseList(cursor, mapper);
                } catch (Throwable th) {
                    error = th;
                    throw th;
                } finally {
                    CloseableKt.closeFinally(cursor, error);
                }
            } else {
                try {
                    list = SqlParsersKt.parseList(cursor, mapper);
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return list;
        } catch (Throwable th) {
            // Errors from the query or the parsing leave through rethrow unchanged.
            throw rethrow(th);
        }
    }

    /**
     * The project row is kept with status ARCHIVED, which getActiveProjects filters out. Its
     * habits are deleted outright, so restoring the status alone would bring the project back
     * without habits.
     */
    public final void archiveProject(int projectId) {
        findProject(Integer.valueOf(projectId));
        SQLiteDatabase db = database;
        Intrinsics.checkExpressionValueIsNotNull(db, "db");
        DatabaseKt.update(db, "project", TuplesKt.to("status", Integer.valueOf(ProgressStatus.ARCHIVED.getCode()))).whereArgs("_id = {id}", TuplesKt.to("id", Integer.valueOf(projectId))).exec();
        for (Habit habit : (List<Habit>) HabitRepository.getProjectHabits$default(habitService, projectId, false, 2, null)) {
            habitService.deleteHabit(habit.getId());
        }
    }

    public final Project findProject(Integer projectId) {
        Project found;
        try {
            // A null id returns null without touching the database.
            if (projectId == null) {
                return null;
            }
            SQLiteDatabase db = database;
            Intrinsics.checkExpressionValueIsNotNull(db, "db");
            // Selects at most one row by _id and parses it with parseSingle; the cursor is closed
            // in either API branch, as in getActiveProjects.
            SelectQueryBuilder query = DatabaseKt.select(db, "project").whereArgs("_id = {id}", TuplesKt.to("id", projectId)).limit(1);
            RowParser<Project> mapper = Project.Companion.getMapper();
            Cursor cursor = query.doExec();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Throwable error = null;
                try {
                    found = SqlParsersKt.parseSingle(cursor, mapper);
                } catch (Throwable th) {
                    error = th;
                    throw th;
                } finally {
                    CloseableKt.closeFinally(cursor, error);
                }
            } else {
                try {
                    found = SqlParsersKt.parseSingle(cursor, mapper);
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return found;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Rethrows the given throwable unchanged; the RuntimeException return type only lets callers
     * write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
