/*
 * Tests the habit statistics in HabitStatsKt and RepeatMode.matches on fixed calendar dates.
 * countUnfinishedDays applies the repeat rule only when its flag is on, and it takes leave days
 * off per started week. getWeeklyPercentages gives one truncated percentage for each of the eight
 * days ending today. Each RepeatMode is checked against weekdays, month starts and month ends,
 * leap years included.
 */
package com.telrolix.daka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrolix.daka.database.HabitRepository;
import com.telrolix.daka.database.RecordService;
import com.telrolix.daka.model.Habit;
import com.telrolix.daka.model.Project;
import com.telrolix.daka.model.RepeatMode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** Needed-day count, weekly percentages and the repeat rules they rest on. */
public class HabitStatsTest extends ServiceTestBase {

    private static long day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // clear zeroes the time fields, so each value is local midnight of that date. The month is
        // 1-based here and is shifted for Calendar.
        c.clear();
        c.set(year, month - 1, dayOfMonth);
        return c.getTimeInMillis();
    }

    /** A habit over fixed dates (3 June 2024 is a Monday; no clock change in June). */
    private static Habit span(long start, long end, int leavePermitted, int leaveLimit, boolean ruleOn, RepeatMode rule) {
        return new Habit(0, "H", "hbt_run", 0, leavePermitted, leaveLimit, ruleOn, rule, start, end, Habit.HABIT_ACTIVE);
    }

    @Test
    public void neededDaysFollowTheRuleFlagAndLeave() {
        long mon = day(2024, 6, 3), sun = day(2024, 6, 16), mon2 = day(2024, 6, 17);
        // 3 to 16 June inclusive is 14 days, 4 of them weekend days and 10 of them weekdays.
        assertEquals(14, HabitStatsKt.countUnfinishedDays(span(mon, sun, 0, 0, false, RepeatMode.EVERYDAY)));
        assertEquals(4, HabitStatsKt.countUnfinishedDays(span(mon, sun, 0, 0, true, RepeatMode.WEEKENDS)));
        assertEquals(10, HabitStatsKt.countUnfinishedDays(span(mon, sun, 0, 0, true, RepeatMode.WEEKDAYS)));
        // the rule only applies with its flag on
        assertEquals(14, HabitStatsKt.countUnfinishedDays(span(mon, sun, 0, 0, false, RepeatMode.WEEKENDS)));
        // one day off a week: 14 days are 2 weeks, 15 days round up to 3
        assertEquals(12, HabitStatsKt.countUnfinishedDays(span(mon, sun, 1, 1, false, RepeatMode.EVERYDAY)));
        // Adding the 17th adds one needed day and also one more leave day, so the count stays 12.
        assertEquals(12, HabitStatsKt.countUnfinishedDays(span(mon, mon2, 1, 1, false, RepeatMode.EVERYDAY)));
        // a limit without permission takes nothing off
        assertEquals(14, HabitStatsKt.countUnfinishedDays(span(mon, sun, 0, 2, false, RepeatMode.EVERYDAY)));
    }

    @Test
    public void weeklyPercentagesTruncateAndMarkEmptyDays() {
        // A runs from day -3 to today, B from -1 to today, and C today only. A is done on -3, -1
        // and today, B is done today, and C's only entry is a day off.
        Project p = saveProject("P", -3, 0, habit("A", -3, 0), habit("B", -1, 0), habit("C", 0, 0));
        save(habitId(p, 0), 0, -3);
        save(habitId(p, 0), 0, -1);
        save(habitId(p, 0), 0, 0);
        save(habitId(p, 1), 0, 0);
        save(habitId(p, 2), 1, 0);                   // a day off is not done

        // Eight days ending today. Days -7 to -4 have no habit and give -1. Day -3 is 1 of 1
        // (100), -2 is 0 of 1 (0), -1 is 1 of 2 (50), and today is 2 of 3, so 66.6 is truncated to
        // 66.
        assertEquals(Arrays.asList(-1, -1, -1, -1, 100, 0, 50, 66), HabitStatsKt.getWeeklyPercentages(
                HabitRepository.companion.getOrCreate(context), RecordService.Companion.obtain(context)));
    }

    @Test
    public void repeatModesMatchTheirDays() {
        Date fri = new Date(day(2024, 6, 7)), sat = new Date(day(2024, 6, 8)), sun = new Date(day(2024, 6, 9));
        Date mon = new Date(day(2024, 6, 10));
        // 7 June 2024 is a Friday, the 8th and 9th are the weekend, and the 10th is a Monday.
        assertTrue(RepeatMode.WEEKDAYS.matches(mon) && RepeatMode.WEEKDAYS.matches(fri));
        assertFalse(RepeatMode.WEEKDAYS.matches(sat) || RepeatMode.WEEKDAYS.matches(sun));
        assertTrue(RepeatMode.WEEKENDS.matches(sat) && RepeatMode.WEEKENDS.matches(sun));
        assertFalse(RepeatMode.WEEKENDS.matches(mon) || RepeatMode.WEEKENDS.matches(fri));
        assertTrue(RepeatMode.EVERYDAY.matches(sat));

        assertTrue(RepeatMode.FIRST_DAY_OF_MONTH.matches(new Date(day(2024, 3, 1))));
        assertFalse(RepeatMode.FIRST_DAY_OF_MONTH.matches(new Date(day(2024, 3, 2))));
        // 29 February 2024 is the end of its month, not its start.
        assertFalse(RepeatMode.FIRST_DAY_OF_MONTH.matches(new Date(day(2024, 2, 29))));

        assertTrue(RepeatMode.LAST_DAY_OF_MONTH.matches(new Date(day(2024, 1, 31))));
        assertTrue(RepeatMode.LAST_DAY_OF_MONTH.matches(new Date(day(2024, 4, 30))));
        assertFalse(RepeatMode.LAST_DAY_OF_MONTH.matches(new Date(day(2024, 4, 29))));
        assertTrue(RepeatMode.LAST_DAY_OF_MONTH.matches(new Date(day(2023, 2, 28))));
        // 2024 is a leap year, so its February ends on the 29th. 2023 and 2100 are not leap years;
        // 2100 is not because a century year must also divide by 400.
        assertFalse(RepeatMode.LAST_DAY_OF_MONTH.matches(new Date(day(2024, 2, 28))));
        assertTrue(RepeatMode.LAST_DAY_OF_MONTH.matches(new Date(day(2024, 2, 29))));
        assertTrue(RepeatMode.LAST_DAY_OF_MONTH.matches(new Date(day(2100, 2, 28))));
    }
}
