/*
 * Pairs each repeat schedule with a stored integer code and a label resource, and gives each one a
 * matches test for whether a date falls on that schedule. fromCode turns a stored code back into a
 * constant. The date tests read the date through a Calendar in the default time zone, so the same
 * instant can match differently in another zone.
 */
package com.telrolix.daka.model;

import com.telrolix.daka.R;

import java.util.Calendar;
import java.util.Date;

public enum RepeatMode {

    EVERYDAY(0, R.string.everyday) {
        @Override
        public boolean matches(Date date) {
            // Ignores the date, so this is the only constant that accepts null; the others call
            // date.getTime().
            return true;
        }
    },

    WEEKDAYS(1, R.string.weekdays) {
        @Override
        public boolean matches(Date date) {
            // Each call builds its own Calendar, so calls share no state.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date.getTime());
            return cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
        }
    },

    WEEKENDS(2, R.string.weekends) {
        @Override
        public boolean matches(Date date) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date.getTime());
            return cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        }
    },

    FIRST_DAY_OF_MONTH(3, R.string.first_day_of_month) {
        @Override
        public boolean matches(Date date) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date.getTime());
            return cal.get(Calendar.DAY_OF_MONTH) == 1;
        }
    },

    LAST_DAY_OF_MONTH(4, R.string.last_day_of_month) {
        @Override
        public boolean matches(Date date) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date.getTime());
            // getActualMaximum follows the month's real length, so 30 April matches, as do 28
            // February in a common year and 29 February in a leap year.
            return cal.get(Calendar.DAY_OF_MONTH) == cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    };

    RepeatMode(int code, int labelRes) {
        this.code = code;
        this.labelRes = labelRes;
    }

    public final int getCode() {
        return code;
    }

    public abstract boolean matches(Date date);

    public final int getLabelRes() {
        return labelRes;
    }

    private final int code;
    private final int labelRes;

    public static final Companion Companion = new Companion();

    public static RepeatMode fromCode(int code) {
        return Companion.fromCode(code);
    }

    public static final class Companion {
        private Companion() {
        }

        public final RepeatMode fromCode(int code) {
            switch (code) {
                case 1: return WEEKDAYS;
                case 2: return WEEKENDS;
                case 3: return FIRST_DAY_OF_MONTH;
                case 4: return LAST_DAY_OF_MONTH;
                // Code 0 and any unknown code fall back to EVERYDAY.
                default: return EVERYDAY;
            }
        }
    }
}
