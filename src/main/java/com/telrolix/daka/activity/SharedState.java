package com.telrolix.daka.activity;

/**
 * Row counts of the new-project habit list, all rows and open ones, held in static fields for
 * the whole process. Both start at 0 in a new process.
 */
public final class SharedState {
    public static final SharedState INSTANCE = new SharedState();
    private static int habitRowCount;
    private static int openRowCount;

    private SharedState() {
    }

    public final int getHabitRowCount() {
        return habitRowCount;
    }

    public final void setHabitRowCount(int count) {
        habitRowCount = count;
    }

    public final int getOpenRowCount() {
        return openRowCount;
    }

    public final void setOpenRowCount(int count) {
        openRowCount = count;
    }
}
