/*
 * Lists the achievements, each tied to a motto string resource, a text string resource and an
 * image name.
 */
package com.telrolix.daka.model;

import com.telrolix.daka.R;

public enum AchievementType {
    /**
     * Each constant passes its motto resource, then its text resource, then its image name.
     */
    FIRST_PROJECT(R.string.first_project_motto, R.string.first_project_text, "acm_first_project"),
    FIRST_RECORD_IN_HABIT(R.string.first_record_in_habit_motto, R.string.first_record_in_habit_text, "acm_first_record_in_habit"),
    DAY_CLEAR(R.string.day_clear_motto, R.string.day_clear_text, "acm_day_clear"),
    HABIT_COMPLETE(R.string.habit_complete_motto, R.string.habit_complete_text, "acm_habit_done"),
    PROJECT_COMPLETE(R.string.project_complete_motto, R.string.project_complete_text, "acm_day_clear"),
    THREE_DAYS_COMPLETE(R.string.three_days_complete_motto, R.string.three_days_complete_text, "acm_three_days"),
    NINETY_PERCENTS_COMPLETE(R.string.ninety_percent_done_motto, R.string.ninety_percent_done_text, "acm_90_percent");

    private final int mottoRes;
    private final int textRes;
    /**
     * A plain name string rather than a resource id; this enum never resolves it to an image.
     */
    private final String image;

    AchievementType(int mottoRes, int textRes, String image) {
        this.mottoRes = mottoRes;
        this.textRes = textRes;
        this.image = image;
    }

    public final int getMottoRes() {
        return mottoRes;
    }

    public final int getTextRes() {
        return textRes;
    }

    public final String getImageName() {
        return image;
    }

}
