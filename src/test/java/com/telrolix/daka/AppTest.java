package com.telrolix.daka;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.telrolix.daka.activity.SharedState;
import com.telrolix.daka.database.HabitRepository;
import com.telrolix.daka.database.ProjectDao;
import com.telrolix.daka.database.PunchDatabase;
import com.telrolix.daka.database.RecordService;
import com.telrolix.daka.model.Habit;
import com.telrolix.daka.model.Project;
import com.telrolix.daka.model.ProgressStatus;
import com.telrolix.daka.model.RepeatMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test starts from a fresh database and fresh shared instances, as
 * a new install does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected static final long DAY = 24L * 60 * 60 * 1000;
    protected Context context;

    @Before
    public void resetApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Field record = RecordService.class.getDeclaredField("instance");
        record.setAccessible(true);
        // The app keeps its databases open for the life of the process; close the last test's.
        for (Object old : new Object[]{HabitRepository.getInstance(), PunchDatabase.getSharedInstance(),
                ProjectDao.getInstance(), record.get(null)}) {
            if (old == null) continue;
            for (Field field : old.getClass().getDeclaredFields()) {
                if (field.getType() == SQLiteDatabase.class) {
                    field.setAccessible(true);
                    ((SQLiteDatabase) field.get(old)).close();
                }
            }
        }
        HabitRepository.setInstance(null);
        PunchDatabase.setSharedInstance(null);
        ProjectDao.setInstance(null);
        IconResolver.setInstance(null);
        AppPreferences.setInstance(null);
        record.set(null, null);
        SharedState.INSTANCE.setHabitRowCount(0);
        SharedState.INSTANCE.setOpenRowCount(0);
    }

    protected static long today() {
        return DateUtils.startOfDay(null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A habit of the whole period given, in days from today. */
    protected static Habit habit(String title, int fromDay, int toDay) {
        return new Habit(0, title, "hbt_run", 0, 0, 0, false, RepeatMode.EVERYDAY,
                today() + fromDay * DAY, today() + toDay * DAY, Habit.HABIT_ACTIVE);
    }

    /** Stores a project running over the given days from today with the given habits. */
    protected Project saveProject(String title, int fromDay, int toDay, Habit... habits) {
        Project project = new Project(title, "", 0, ProgressStatus.IN_PROGRESS, 0,
                new ArrayList<>(Arrays.asList(habits)), today() + fromDay * DAY, today() + toDay * DAY);
        int id = ProjectDao.companion.getInstance(context).saveProject(project, true);
        return ProjectDao.companion.getInstance(context).findProject(id);
    }
}
