package com.telrolix.daka.database;

import com.telrolix.daka.model.HabitRecord;

import java.util.Comparator;

public final class RecordTimeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        // Orders records by timestamp. Both arguments must be HabitRecord, or the cast throws
        // ClassCastException.
        return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((HabitRecord)first).getTimeStamp()), Long.valueOf(((HabitRecord)second).getTimeStamp()));
    }
}
