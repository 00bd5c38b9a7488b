package com.telrolix.daka.activity;

/**
 * One index and one offset held in static fields for the whole process. Both start at 0 in a new
 * process.
 */
public final class SharedState {
    public static final SharedState INSTANCE = new SharedState();
    private static int sharedIndex;
    private static int sharedOffset;

    private SharedState() {
    }

    public final int getSharedIndex() {
        return sharedIndex;
    }

    public final void setSharedIndex(int i) {
        sharedIndex = i;
    }

    public final int getSharedOffset() {
        return sharedOffset;
    }

    public final void setSharedOffset(int i) {
        sharedOffset = i;
    }
}
