/*
 * Tests AchievementService end to end. Each test creates the service, sends the broadcasts the app
 * sends and runs the main looper. It then reads back both the AchievementActivity that was started
 * and the rows in the achievement table. An award shows up as a started activity carrying the
 * Achievement extra; no started activity means no award. The record test punches days relative to
 * today and checks the single award each change earns, which shows the order in which the service
 * tries its rules.
 */
package com.telrolix.daka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.telrolix.daka.activity.AchievementActivity;
import com.telrolix.daka.database.DatabaseHelper;
import com.telrolix.daka.database.ProjectDao;
import com.telrolix.daka.model.Achievement;
import com.telrolix.daka.model.AchievementType;
import com.telrolix.daka.model.Project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** AchievementService: the broadcasts it listens to, the award it stores and the card it opens. */
public class AchievementServiceTest extends ServiceTestBase {

    @Before
    public void startService() {
        // Creating the service registers its receivers, so this runs before every test.
        Robolectric.buildService(AchievementService.class).create();
    }

    /** Sends the broadcast the app sends and returns the achievement shown, or null. */
    private Achievement send(String action, String key, int id) {
        context.sendBroadcast(new Intent("com.telrolix.daka." + action).putExtra(key, id));
        // idle delivers the broadcast and runs what the service posts to the main looper before
        // the started activity is checked.
        idle();
        // getNextStartedActivity takes the intent off the queue, so each send sees only the
        // activity that its own broadcast started.
        Intent shown = shadowOf((Application) context).getNextStartedActivity();
        if (shown == null) return null;
        assertEquals(AchievementActivity.class.getName(), shown.getComponent().getClassName());
        return (Achievement) shown.getSerializableExtra("achievement");
    }

    private AchievementType record(int habitId) {
        return record("RECORD_CHANGE", habitId);
    }

    private AchievementType record(String action, int habitId) {
        Achievement a = send(action, "habitId", habitId);
        return a == null ? null : a.getType();
    }

    /** Rows of the "achievement" table as "TYPE/projectId". */
    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        // Ordering by _id lists the awards in the order they were stored.
        try (Cursor c = new DatabaseHelper(context).getReadableDatabase()
                .rawQuery("SELECT type, projectId FROM achievement ORDER BY _id", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + "/" + c.getInt(1));
        }
        return rows;
    }

    @Test
    public void firstProjectIsAwardedOnceAndShown() {
        Project p = saveProject("Sport", 0, 9, habit("Run", 0, 9));

        Achievement first = send("PROJECT_CHANGE", "projectId", p.getId());
        assertEquals(AchievementType.FIRST_PROJECT, first.getType());
        assertEquals(Arrays.asList("FIRST_PROJECT/0"), stored());

        // A second change to the same project starts nothing and adds no row.
        assertNull(send("PROJECT_CHANGE", "projectId", p.getId()));
        assertEquals(1, stored().size());
    }

    @Test
    public void projectAwards() {
        Project a = saveProject("A", 0, 9, habit("Run", 0, 9));
        Project b = saveProject("B", 0, 9, habit("Read", 0, 9));
        // FIRST_PROJECT needs exactly one active (not archived) project
        assertNull(send("PROJECT_CHANGE", "projectId", b.getId()));
        ProjectDao.companion.getInstance(context).archiveProject(b.getId());
        assertEquals(AchievementType.FIRST_PROJECT, send("PROJECT_CHANGE", "projectId", a.getId()).getType());

        Achievement done = send("PROJECT_FINISHED", "projectId", a.getId());
        assertEquals(AchievementType.PROJECT_COMPLETE, done.getType());
        assertEquals(a.getId(), done.getProjectId());
        // FIRST_PROJECT is stored with projectId 0, while PROJECT_COMPLETE carries the finished
        // project's id.
        assertEquals(Arrays.asList("FIRST_PROJECT/0", "PROJECT_COMPLETE/" + a.getId()), stored());
    }

    @Test
    public void recordChangeAwardsInPriorityOrder() {
        int complete = habitOf("Complete", -2, 0);
        punch(complete, -2, 0);          // 3 of 3 days, also a 3-day streak
        int first = habitOf("First", 0, 9);
        punch(first, 0, 0);
        int yesterday = habitOf("Yesterday", -1, 9);
        punch(yesterday, -1, -1);        // the only punch is not today's
        int ninety = habitOf("Ninety", -19, 1);
        punch(ninety, -19, -1);          // 19 of 21 > 0.9, not done today
        int exactlyNinety = habitOf("Exactly", -9, 0);
        punch(exactlyNinety, -9, -1);    // 9 of 10 is not above 0.9
        int three = habitOf("Three", -2, 9);
        punch(three, -2, 0);
        int four = habitOf("Four", -3, 9);
        punch(four, -3, 0);

        // Complete also holds a 3-day streak, yet only HABIT_COMPLETE is awarded, so that rule is
        // tried first.
        assertEquals(AchievementType.HABIT_COMPLETE, record(complete));
        assertEquals(AchievementType.FIRST_RECORD_IN_HABIT, record(first));
        assertNull(record(yesterday));
        // Ninety runs 21 days with 19 punched, which is about 0.905. Exactly runs 10 days with 9
        // punched, which is 0.9 flat.
        assertEquals(AchievementType.NINETY_PERCENTS_COMPLETE, record(ninety));
        assertNull(record(exactlyNinety));
        assertEquals(AchievementType.THREE_DAYS_COMPLETE, record(three));
        // Four holds a 4-day streak, and that earns no THREE_DAYS_COMPLETE.
        assertNull(record(four));

        punch(ninety, 0, 0);             // now every habit of today is done
        punch(yesterday, 0, 0);
        punch(exactlyNinety, 0, 0);
        // Every habit due today is now punched, so this change earns DAY_CLEAR.
        assertEquals(AchievementType.DAY_CLEAR, record("RECORD_CHANGE_NOTIFICATION", ninety));
        // once a day: the next change falls through to the next rule
        assertEquals(AchievementType.NINETY_PERCENTS_COMPLETE, record(ninety));

        // Changes that returned null stored nothing: six awards give six rows, all with projectId
        // 0.
        assertEquals(Arrays.asList("HABIT_COMPLETE/0", "FIRST_RECORD_IN_HABIT/0", "NINETY_PERCENTS_COMPLETE/0",
                "THREE_DAYS_COMPLETE/0", "DAY_CLEAR/0", "NINETY_PERCENTS_COMPLETE/0"), stored());
    }
}
