/*
 * Steps a time forward one calendar day for generateSequence and returns null once the next day
 * would be later than now, which ends the midnights in getLastWeekStarts at or before the current
 * moment.
 */
package com.telrolix.daka;

import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;
import java.util.Date;

final class LastWeekDayStepper extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
   public static final LastWeekDayStepper INSTANCE = new LastWeekDayStepper();

   LastWeekDayStepper() {
      super(1);
   }

   /**
    * Starting from yesterday's midnight it returns today's midnight; starting from today's
    * midnight it returns null.
    */
   public final Long invoke(long time) {
      Calendar cal = Calendar.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(cal, "cal");
      cal.setTimeInMillis(time);
      cal.add(Calendar.DAY_OF_YEAR, 1);
      Long nextTime = cal.getTimeInMillis();
      if (nextTime > new Date().getTime()) {
         nextTime = null;
      }

      return nextTime;
   }

   @Override
   public Object invoke(Object time) {
      // Unboxes the sequence element and calls the typed overload.
      return invoke(((Number)time).longValue());
   }
}
