/*
 * Checks habit bookkeeping against the shared context from ServiceTestBase. Each test builds
 * habits with habitOf, which takes a name and a first and last day as offsets from today. It then
 * saves records with save, whose second argument is 0 for a punch and 1 for a day off. The tests
 * read results back from PunchDatabase (streaks, progress, completion, the five status slots,
 * whether today is done) and from RecordService (record lists and removal of today's records).
 */
package com.telrolix.daka.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telrolix.daka.ServiceTestBase;
import com.telrolix.daka.model.HabitRecord;
import com.telrolix.daka.model.HabitStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Pair;

import org.junit.Test;

/** PunchDatabase's streak, progress, status slots and day check, and RecordService's windows. */
public class PunchDatabaseTest extends ServiceTestBase {

    private PunchDatabase db() {
        return PunchDatabase.companion.getOrCreate(context);
    }

    private RecordService records() {
        return RecordService.Companion.obtain(context);
    }

    /**
     * Saves one punch for each offset given; an empty list saves nothing.
     */
    private void punchOn(int habitId, int... days) {
        for (int d : days) save(habitId, 0, d);
    }

    @Test
    public void streakStartsTodayOrYesterdayAndStopsAtAGap() {
        int none = habitOf("None", -9, 9);
        int today = habitOf("Today", -9, 9);
        punchOn(today, -2, -1, 0);
        int yesterday = habitOf("Yesterday", -9, 9);
        punchOn(yesterday, -3, -2, -1);
        int stale = habitOf("Stale", -9, 9);
        punchOn(stale, -4, -3);
        int gap = habitOf("Gap", -9, 9);
        punchOn(gap, -3, -1, 0);
        save(gap, 1, -2);                            // a day off is no punch

        assertEquals(0, db().getStreakDays(none));
        assertEquals(3, db().getStreakDays(today));
        // A run of three ending yesterday still counts, although today has no punch.
        assertEquals(3, db().getStreakDays(yesterday));
        // The last punch is two days back, so no streak is open.
        assertEquals(0, db().getStreakDays(stale));
        // Punches on 0 and -1 count, but the day off on -2 ends the run, so the punch on -3 is
        // never reached.
        assertEquals(2, db().getStreakDays(gap));
    }

    @Test
    public void progressAndCompletionCountPunchesOnly() {
        int h = habitOf("Run", -2, 1);               // 4 days needed
        punchOn(h, -2, -1);
        save(h, 1, 0);                               // a day off does not count
        assertEquals(new Pair<>(2, 4), db().getProgress(h));
        assertFalse(db().isHabitComplete(h));

        // A punch on today, where a day off already sits, still counts, so progress reaches 4 of
        // 4.
        punchOn(h, 0, 1);
        assertEquals(new Pair<>(4, 4), db().getProgress(h));
        assertTrue(db().isHabitComplete(h));
        // Id 0, which empty status slots carry, must report not complete.
        assertFalse(db().isHabitComplete(0));
    }

    @Test
    public void refreshStatusFillsSlotsByPosition() {
        // With no habits, slots habit1 to habit5 all exist and are empty, with habit id 0 and
        // nothing to show.
        db().refreshStatus();
        List<HabitStatus> empty = db().getAllStatus();
        assertEquals(5, empty.size());
        for (int i = 1; i <= 5; i++) {
            HabitStatus s = db().findStatus("habit" + i);
            assertEquals(0, s.getHabitId());
            assertEquals(0, s.getToShow());
        }

        int run = habitOf("Run", 0, 9);
        int rest = habitOf("Rest", 0, 9);
        int read = habitOf("Read", 0, 9);
        habitOf("Later", 1, 9);                      // not today: takes no slot
        punchOn(run, 0);
        save(rest, 1, 0);
        db().refreshStatus();

        HabitStatus first = db().findStatus("habit1");
        assertEquals(run, first.getHabitId());
        assertEquals("Run", first.getName());
        assertEquals(1, first.getToShow());
        assertEquals(1, first.getToLightUp());
        HabitStatus second = db().findStatus("habit2");
        // Slot 2 goes to Read, not Rest, because a habit with a day off today takes no slot; Read
        // has no punch, so it is shown but not lit.
        assertEquals(read, second.getHabitId());
        assertEquals(0, second.getToLightUp());
        assertEquals(0, db().findStatus("habit3").getHabitId());
        assertEquals(5, db().getAllStatus().size());

        for (int i = 0; i < 4; i++) habitOf("More" + i, 0, 9);   // six habits today: five are shown
        db().refreshStatus();
        // Run, Read and the four new habits make six, with Rest left out, and the sixth gets no
        // slot.
        assertEquals(1, db().findStatus("habit5").getToShow());
        assertEquals(0, db().findStatus("habit6").getToShow());
    }

    @Test
    public void allDoneTodayCountsPunchesAndDaysOff() {
        assertTrue(db().isAllDoneToday());           // nothing to do
        int run = habitOf("Run", 0, 9);
        int rest = habitOf("Rest", -3, 0);           // today is its last day
        assertFalse(db().isAllDoneToday());
        punchOn(run, 0);
        assertFalse(db().isAllDoneToday());
        save(rest, 1, 0);
        // A day off counts as done for the day, just as a punch does.
        assertTrue(db().isAllDoneToday());
    }

    @Test
    public void recordWindowsAndTodaysDeletion() {
        int run = habitOf("Run", -2, 5);
        punchOn(run, -3, -2);                          // -3 is before the habit starts
        save(run, 1, -1);
        int todays = save(run, 0, 0);
        save(run, 1, 0);
        int old = habitOf("Old", -5, -3);
        punchOn(old, -4, -2);                          // -2 is after the habit ended
        int other = habitOf("Other", 0, 5);
        punchOn(other, 0);

        // Run has punches on -3, -2 and 0 and days off on -1 and 0. The expected 2 fits the
        // punches inside its range -2..5, and 4 fits every record in that range.
        assertEquals(2, records().getRecords(run, true).size());
        assertEquals(4, records().getRecords(run, false).size());
        assertEquals(1, records().getRecords(old, true).size());
        // 8 is every record saved in this test across all three habits, including those outside a
        // habit's range.
        assertEquals(8, records().getRecords(null, true).size());
        assertTrue(records().getRecords(0, true).isEmpty());

        // The call must return the value save gave for today's punch. Afterwards both of today's
        // Run records are gone, leaving -1 and -2 newest first, and Other's punch for today stays.
        assertEquals(todays, records().deleteTodayRecords(run));
        List<Long> left = new ArrayList<>();
        for (HabitRecord r : records().getRecords(run, false)) left.add(r.getTimeStamp());
        assertEquals(List.of(today() - DAY, today() - 2 * DAY), left);
        assertEquals(1, records().getRecords(other, true).size());

        try {
            records().deleteTodayRecords(run);
            fail("nothing left to delete today");
        } catch (NoSuchElementException expected) {
        }
    }
}
