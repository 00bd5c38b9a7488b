/*
 * Tests the service that keeps stored project status and progress current. The service is created
 * with Robolectric, fed broadcasts whose actions share the com.telrolix.daka. prefix, and checked
 * by re-reading projects from ProjectDao. Progress is the sum of punched days over the sum of days
 * each remaining habit needs, truncated to a whole percent. Status is chosen with not-started
 * first, then finished, then in progress. Records are written before the service is created or
 * before the matching broadcast is sent, because recomputation is expected at creation and on each
 * handled broadcast.
 */
package com.telrolix.daka;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.telrolix.daka.database.HabitRepository;
import com.telrolix.daka.database.ProjectDao;
import com.telrolix.daka.model.ProgressStatus;
import com.telrolix.daka.model.Project;


import org.junit.Test;
import org.robolectric.Robolectric;

/** ProjectStatusService keeps each project's stored status and progress current. */
public class ProjectStatusServiceTest extends ServiceTestBase {
    /**
     * Action the service is expected to broadcast, with a projectId extra, when a project becomes
     * finished.
     */
    private static final String FINISHED = "com.telrolix.daka.PROJECT_FINISHED";

    private ProjectStatusService start() {
        return Robolectric.buildService(ProjectStatusService.class).create().get();
    }

    /**
     * Re-reads by id so assertions see what the service stored, not the caller's copy.
     */
    private Project stored(Project p) {
        return ProjectDao.companion.getInstance(context).findProject(p.getId());
    }

    /**
     * idle() runs the main looper so the registered receiver has handled the broadcast before the
     * caller asserts.
     */
    private void send(String action, String key, int id) {
        context.sendBroadcast(new Intent("com.telrolix.daka." + action).putExtra(key, id));
        idle();
    }

    @Test
    public void startBringsActiveProjectsInLine() {
        Project later = saveProject("Later", 1, 9, habit("Run", 1, 9));
        Project over = saveProject("Over", -9, -1, habit("Read", -9, -1));
        Project half = saveProject("Half", -1, 2, habit("Swim", -1, 2));
        // Half runs from day -1 to 2, four days; punching days -1 and 0 gives 2 of 4, the 50
        // asserted below. Over has ended with no punches and still counts as finished, at 0.
        punch(habitId(half, 0), -1, 0);

        start();

        assertEquals(ProgressStatus.NOT_STARTED, stored(later).getStatus());
        assertEquals(ProgressStatus.FINISHED, stored(over).getStatus());
        assertEquals(0, stored(over).getProgress());
        assertEquals(ProgressStatus.IN_PROGRESS, stored(half).getStatus());
        assertEquals(50, stored(half).getProgress());
    }

    @Test
    public void changesRecomputeAndFinishingIsBroadcastOnce() {
        Project p = saveProject("Sport", -1, 2, habit("Run", -1, 2));
        int run = habitId(p, 0);
        start();

        punch(run, -1, 0);
        send("RECORD_CHANGE", "habitId", run);
        assertEquals(50, stored(p).getProgress());
        assertEquals(ProgressStatus.IN_PROGRESS, stored(p).getStatus());

        punch(run, 1, 2);
        send("RECORD_CHANGE_NOTIFICATION", "habitId", run);
        assertEquals(100, stored(p).getProgress());
        assertEquals(ProgressStatus.FINISHED, stored(p).getStatus());
        assertEquals(1, broadcasts(FINISHED).size());
        assertEquals(p.getId(), broadcasts(FINISHED).get(0).getIntExtra("projectId", -1));

        // The project is already finished, so a further change must not send a second finished
        // broadcast.
        send("RECORD_CHANGE", "habitId", run);
        assertEquals(1, broadcasts(FINISHED).size());

        // PROJECT_CHANGE reads the project by id: moved to next week it has not started
        Project moved = stored(p);
        moved.setStartTime(today() + 7 * DAY);
        moved.setEndTime(today() + 9 * DAY);
        ProjectDao.companion.getInstance(context).saveProject(moved, false);
        send("PROJECT_CHANGE", "projectId", p.getId());
        assertEquals(ProgressStatus.NOT_STARTED, stored(p).getStatus());
    }

    @Test
    public void computeStatusOrder() {
        Project future = saveProject("Future", 1, 2, habit("A", 1, 2));
        punch(habitId(future, 0), 1, 2);             // 100 % but not started yet
        Project ended = saveProject("Ended", -3, -1, habit("B", -3, -1));
        Project done = saveProject("Done", 0, 1, habit("C", 0, 1));
        punch(habitId(done, 0), 0, 1);
        Project running = saveProject("Running", 0, 0, habit("D", 0, 0)); // starts and ends today
        ProjectStatusService service = start();

        assertEquals(ProgressStatus.NOT_STARTED, service.computeStatus(future));
        assertEquals(ProgressStatus.FINISHED, service.computeStatus(ended));
        assertEquals(ProgressStatus.FINISHED, service.computeStatus(done));
        assertEquals(ProgressStatus.IN_PROGRESS, service.computeStatus(running));
    }

    @Test
    public void progressSumsPunchesOverNeededDays() {
        Project p = saveProject("Mixed", 0, 5, habit("Four", 0, 3), habit("Six", 0, 5), habit("Gone", 0, 5));
        punch(habitId(p, 0), 0, 2);                  // 3 of 4
        punch(habitId(p, 1), 0, 0);                  // 1 of 6
        // Deleting the third habit takes its six days out of the sum; if it were counted, the
        // result would be 4 of 16, which is 25.
        HabitRepository.companion.getOrCreate(context).deleteHabit(habitId(p, 2));
        Project thirds = saveProject("Thirds", 0, 2, habit("Three", 0, 2));
        punch(habitId(thirds, 0), 0, 1);
        // No habits means zero needed days, for which 0 is expected.
        Project empty = saveProject("Empty", 0, 2);
        ProjectStatusService service = start();

        assertEquals(40, service.calculateProgress(p.getId()));       // (3+1)/(4+6), not the mean of 75 and 16
        assertEquals(66, service.calculateProgress(thirds.getId()));  // 2/3 truncated
        assertEquals(0, service.calculateProgress(empty.getId()));
    }
}
