/*
 * Pairs each progress state with a stored integer code, a color resource and a label resource, and
 * fromCode maps a stored code back to its constant.
 */
package com.telrolix.daka.model;

import com.telrolix.daka.R;

public enum ProgressStatus {

    NOT_STARTED(-1, R.color.dot1, R.string.p_not_yet),
    IN_PROGRESS(0, R.color.dot5, R.string.p_in_progress),
    FINISHED(1, R.color.grey, R.string.p_finished),
    CLOSED(2, R.color.grey, R.string.p_closed),
    /**
     * ARCHIVED alone passes 0 as its label.
     */
    ARCHIVED(3, R.color.grey, 0);

    ProgressStatus(int code, int colorRes, int labelRes) {
        this.code = code;
        this.colorRes = colorRes;
        this.labelRes = labelRes;
    }

    public final int getCode() {
        return code;
    }

    public final int getColorRes() {
        return colorRes;
    }

    public final int getLabelRes() {
        return labelRes;
    }

    private final int code;
    private final int colorRes;
    private final int labelRes;

    public static final Companion Companion = new Companion();

    /**
     * Lets callers write ProgressStatus.fromCode directly; it forwards to the Companion instance.
     */
    public static ProgressStatus fromCode(int code) {
        return Companion.fromCode(code);
    }

    public static final class Companion {

        private Companion() {
        }

        public final ProgressStatus fromCode(int code) {
            switch (code) {
                case 0:
                    return IN_PROGRESS;
                case -1:
                    return NOT_STARTED;
                case 1:
                    return FINISHED;
                case 3:
                    return ARCHIVED;
                default:
                    // Code 2, and any code not listed above such as 5 or -2, resolves to CLOSED.
                    return CLOSED;
            }
        }
    }
}
