package com.telrolix.daka;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.telrolix.daka.database.HabitRepository;
import com.telrolix.daka.database.RecordService;
import com.telrolix.daka.model.HabitRecord;
import com.telrolix.daka.model.Project;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** AppTest plus the records, alarms and broadcasts the service and database tests look at. */
public abstract class ServiceTestBase extends AppTest {

    /** Ids of a stored project's habits, in stored order. */
    protected int habitId(Project project, int index) {
        return HabitRepository.companion.getOrCreate(context).getProjectHabits(project.getId(), false).get(index).getId();
    }

    /** A project with one habit over the given days; returns the habit's id. */
    protected int habitOf(String title, int fromDay, int toDay) {
        return habitId(saveProject(title, fromDay, toDay, habit(title, fromDay, toDay)), 0);
    }

    /** Stores a record (type 0 punch, 1 day off) at the start of a day from today; returns its id. */
    protected int save(int habitId, int type, int day) {
        return RecordService.Companion.obtain(context).saveRecord(new HabitRecord(0, habitId, type, today() + day * DAY, ""));
    }

    /** Punches every day from fromDay to toDay. */
    protected void punch(int habitId, int fromDay, int toDay) {
        for (int d = fromDay; d <= toDay; d++) save(habitId, 0, d);
    }

    /** Scheduled alarms by action, as "dayOffset HH:mm". */
    protected Map<String, String> alarms() {
        Map<String, String> result = new HashMap<>();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(manager).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(a.triggerAtTime);
            long days = Math.round((DateUtils.startOfDay(a.triggerAtTime) - today()) / (double) DAY);
            result.put(shadowOf(a.operation).getSavedIntent().getAction(),
                    String.format("%d %02d:%02d", days, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        }
        return result;
    }

    /** Broadcasts sent so far with the given action. */
    protected List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf((Application) context).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    protected Intent nextStartedService() {
        return shadowOf((Application) context).getNextStartedService();
    }
}
