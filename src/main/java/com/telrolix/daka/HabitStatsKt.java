/*
 * Computes habit statistics from a Habit's start and end times, its optional timing rule, and
 * lookups through HabitRepository and RecordService. countUnfinishedDays steps one day at a time
 * from start to end, keeps the days the timing rule accepts, and subtracts a leave allowance. The
 * isActiveOn overloads apply the same range and rule test to a single moment. The daily and weekly
 * progress methods ask the repository which habits fall on a date and ask the record service
 * whether each one has a record, then turn the result into counts or percentages over the days
 * produced by the shared stepper objects.
 */
package com.telrolix.daka;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

import kotlin.Pair;

import com.telrolix.daka.database.HabitRepository;
import com.telrolix.daka.database.RecordService;
import com.telrolix.daka.model.Habit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class HabitStatsKt {
   // Counts the scheduled days between the habit's start and end, minus the leave days allowed over that span
   public static final int countUnfinishedDays(final Habit habit) {
      Intrinsics.checkParameterIsNotNull(habit, "habit");
      Calendar startCal = Calendar.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(startCal, "startCal");
      // The walk starts at the exact start time, not at midnight, so every generated day keeps the
      // start's time of day.
      startCal.setTimeInMillis(habit.getStartTime());

      // Yields the next day's time, or null once the habit's end time is passed
      final class NextDayStepper extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
         /**
          * The argument 1 declares that the function takes one parameter.
          */
         NextDayStepper() {
            super(1);
         }

         /**
          * Returning null ends generateSequence. For example, a start of 9:00 on day 1 and an end
          * of 9:00 on day 3 yield day 1, day 2 and day 3; day 3 is kept because it equals the end.
          */
         public final Long invoke(long time) {
            Calendar cal = Calendar.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(cal, "cal");
            cal.setTimeInMillis(time);
            // Adding a day of the year rolls over month and year ends.
            cal.add(Calendar.DAY_OF_YEAR, 1);
            Long nextTime = cal.getTimeInMillis();
            // Only times strictly after the end are dropped.
            if (nextTime > habit.getEndTime()) {
               nextTime = null;
            }

            return nextTime;
         }

         @Override
         public Object invoke(Object time) {
            // The generic entry point unboxes the Long and calls the typed overload.
            return invoke(((Number)time).longValue());
         }
      }

      // The seed is always the first element, even when the start lies after the end; toList
      // forces the whole sequence.
      Iterable dayTimes = SequencesKt.toList(SequencesKt.generateSequence(Long.valueOf(habit.getStartTime()), new NextDayStepper()));
      List<Date> dates = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dayTimes, 10));
      Iterator iterator = dayTimes.iterator();

      // Each time becomes a Date, because the timing rule matches Dates.
      while(iterator.hasNext()) {
         long dayTime = ((Number)iterator.next()).longValue();
         Date dayDate = new Date();
         dayDate.setTime(dayTime);
         dates.add(dayDate);
      }

      List<Date> activeDates = new ArrayList<>();
      iterator = dates.iterator();

      // The inner loop skips dates the rule rejects, and the method returns once the dates run
      // out.
      while(true) {
         boolean matches;
         Date date;
         do {
            if (!iterator.hasNext()) {
               // Subtracts ceil(weeks × leaveLimit) only when leavePermitted is 1. Example: if end
               // minus start is 13 whole days, daysBetween gives 14 and weeks gives 2.0; with a
               // limit of 1 that is 2 days off, so 14 kept days become 12.
               return activeDates.size() - (int)(float)Math.ceil(DateUtils.weeksBetween(habit.getStartTime(), habit.getEndTime()) * (float)(habit.getLeavePermitted() == 1 ? habit.getLeaveLimit() : 0));
            }

            date = (Date)iterator.next();
            // Without the timing-rule flag, every day in range counts.
            if (habit.isHabitTimingRuleFlg()) {
               matches = habit.getHabitTimingRule().matches(date);
            } else {
               matches = true;
            }
         } while(!matches);

         activeDates.add(date);
      }
   }

   /**
    * Returns the number of habits recorded on the date and the number scheduled on it. Three
    * habits with two records give (2, 3); no habits give (0, 0).
    */
   public static final Pair<Integer, Integer> countDailyProgress(Date date, HabitRepository habitService, RecordService recordService) {
      Intrinsics.checkParameterIsNotNull(date, "date");
      Intrinsics.checkParameterIsNotNull(habitService, "habitService");
      Intrinsics.checkParameterIsNotNull(recordService, "recordService");
      List<Habit> habits = habitService.getHabitsOnDate(date);
      List<Integer> doneFlags = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(habits, 10));
      Iterator<Habit> iterator = habits.iterator();

      while(iterator.hasNext()) {
         Habit habit = iterator.next();
         // Adds 1 for each habit with a record and 0 otherwise; the flags are summed below.
         doneFlags.add(recordService.hasRecord(habit.getId(), date) ? 1 : 0);
      }

      return new Pair<>(CollectionsKt.sumOfInt(doneFlags), habits.size());
   }

   /**
    * Returns midnights, oldest first, up to today's midnight, which is normally eight values
    * because today's midnight is not later than now.
    */
   public static final List<Long> getLastWeekStarts() {
      Calendar today = Calendar.getInstance();
      // The first value is midnight seven days ago. LastWeekDayStepper stops at today's midnight.
      today.add(Calendar.DAY_OF_MONTH, -7);
      Intrinsics.checkExpressionValueIsNotNull(today, "today");
      return SequencesKt.toList(SequencesKt.generateSequence(Long.valueOf(DateUtils.startOfDay(Long.valueOf(today.getTimeInMillis()))), LastWeekDayStepper.INSTANCE));
   }

   /**
    * Returns one value per day over the same range as getLastWeekStarts: a percentage from 0 to
    * 100, or -1.
    */
   public static final List<Integer> getWeeklyPercentages(HabitRepository habitService, RecordService recordService) {
      Intrinsics.checkParameterIsNotNull(habitService, "habitService");
      Intrinsics.checkParameterIsNotNull(recordService, "recordService");
      Calendar today = Calendar.getInstance();
      today.add(Calendar.DAY_OF_MONTH, -7);
      Intrinsics.checkExpressionValueIsNotNull(today, "today");
      Iterable dayTimes = SequencesKt.toList(SequencesKt.generateSequence(Long.valueOf(DateUtils.startOfDay(Long.valueOf(today.getTimeInMillis()))), ProgressDayStepper.INSTANCE));
      List<Integer> percentages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dayTimes, 10));
      Iterator dayIterator = dayTimes.iterator();

      while(dayIterator.hasNext()) {
         long dayTime = ((Number)dayIterator.next()).longValue();
         Date date = new Date();
         date.setTime(dayTime);
         boolean noHabits = true;
         // -1 marks a day without any habit
         int percentage = -1;
         List<Habit> habits = habitService.getHabitsOnDate(date);
         List<Integer> doneFlags = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(habits, 10));
         Iterator<Habit> habitIterator = habits.iterator();

         while(habitIterator.hasNext()) {
            Habit habit = habitIterator.next();
            doneFlags.add(recordService.hasRecord(habit.getId(), date) ? 1 : 0);
         }

         int doneCount = CollectionsKt.sumOfInt(doneFlags);
         // This guard also keeps the division below from dividing by zero.
         if (habits.size() != 0) {
            noHabits = false;
         }

         if (!noHabits) {
            // The float result is truncated: 2 done out of 3 gives 66.67, stored as 66.
            percentage = (int)((float)doneCount / (float)habits.size() * (float)100);
         }

         percentages.add(percentage);
      }

      return percentages;
   }

   /**
    * Compares instants, not whole days, and both bounds are inclusive. A time on the start day
    * that is earlier than the start time is out of range.
    */
   public static final boolean isActiveOn(Habit habit, Calendar cal) {
      Intrinsics.checkParameterIsNotNull(habit, "habit");
      Intrinsics.checkParameterIsNotNull(cal, "cal");
      boolean inRange;
      if (habit.getStartTime() <= cal.getTimeInMillis() && habit.getEndTime() >= cal.getTimeInMillis()) {
         inRange = true;
      } else {
         inRange = false;
      }

      Date date = new Date();
      date.setTime(cal.getTimeInMillis());
      boolean ruleMatches;
      if (habit.isHabitTimingRuleFlg()) {
         ruleMatches = habit.getHabitTimingRule().matches(date);
      } else {
         ruleMatches = true;
      }

      if (inRange && ruleMatches) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Same test as the Calendar overload, taking a Date.
    */
   public static final boolean isActiveOn(Habit habit, Date date) {
      boolean ruleMatches;
      Intrinsics.checkParameterIsNotNull(habit, "habit");
      Intrinsics.checkParameterIsNotNull(date, "date");
      boolean inRange;
      if (habit.getStartTime() <= date.getTime() && habit.getEndTime() >= date.getTime()) {
         inRange = true;
      } else {
         inRange = false;
      }

      // Short-circuit evaluation calls the rule only when the flag is set.
      if (!habit.isHabitTimingRuleFlg() || habit.getHabitTimingRule().matches(date)) {
         ruleMatches = true;
      } else {
         ruleMatches = false;
      }

      if (inRange && ruleMatches) {
         return true;
      } else {
         return false;
      }
   }
}
