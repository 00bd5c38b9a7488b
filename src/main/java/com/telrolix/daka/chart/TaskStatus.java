package com.telrolix.daka.chart;

/**
 * Status of one dot in a progress drawable:
 * whether it is done and the color it is drawn with.
 */
public final class TaskStatus {

    private final boolean done;
    private final int color;

    public TaskStatus(boolean done, int color) {
        this.done = done;
        this.color = color;
    }

    public final boolean isDone() {
        return done;
    }

    public final int getColor() {
        return color;
    }

    /**
     * Two instances are equal when both done and color match.
     */
    @Override public boolean equals(Object other) {
        if(this == other) return true;
        if(!(other instanceof TaskStatus)) return false;
        TaskStatus status = (TaskStatus)other;
        if(done != status.done) return false;
        if(color != status.color) return false;
        return true;
    }

    @Override public int hashCode() {
        // hashCode uses the same two fields as equals. For example, done with color 5 hashes to 1
        // * 31 + 5 = 36.
        int result = (done ? 1 : 0);
        return result * 31 + color;
    }

    @Override public String toString() {
        return "TaskStatus(done=" + done + ", color=" + color + ")";
    }
}
