/*
 * The static initializer fills the array once and gives case numbers 1 to 5 to the five listed
 * types; any other AchievementType keeps 0 and so matches no case.
 */
package com.telrolix.daka.activity;

import com.telrolix.daka.model.AchievementType;

// Maps each achievement type to its case index in switch statements.
public final class AchievementSwitchMap {
    /**
     * Sized to values().length, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$telrolix$daka$model$AchievementType = new int[AchievementType.values().length];

    static {
        $SwitchMap$com$telrolix$daka$model$AchievementType[AchievementType.FIRST_RECORD_IN_HABIT.ordinal()] = 1;
        $SwitchMap$com$telrolix$daka$model$AchievementType[AchievementType.HABIT_COMPLETE.ordinal()] = 2;
        $SwitchMap$com$telrolix$daka$model$AchievementType[AchievementType.THREE_DAYS_COMPLETE.ordinal()] = 3;
        $SwitchMap$com$telrolix$daka$model$AchievementType[AchievementType.NINETY_PERCENTS_COMPLETE.ordinal()] = 4;
        $SwitchMap$com$telrolix$daka$model$AchievementType[AchievementType.PROJECT_COMPLETE.ordinal()] = 5;
    }
}
