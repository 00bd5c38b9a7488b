/*
 * Sorts HabitRecord values by ascending timestamp, which getStreakDays relies on to find the
 * newest record last.
 */
package com.telrolix.daka.database;

import com.telrolix.daka.model.HabitRecord;

import java.util.Comparator;

public final class RecordTimeComparator implements Comparator<HabitRecord> {
    @Override
    public final int compare(HabitRecord first, HabitRecord second) {
        // Orders records by timestamp.
        return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(first.getTimeStamp()), Long.valueOf(second.getTimeStamp()));
    }
}
