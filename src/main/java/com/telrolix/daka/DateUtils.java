package com.telrolix.daka;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class DateUtils {
   public static final int daysBetween(long startMillis, long endMillis) {
      // Inclusive count with partial days dropped: the same time gives 1, and 47 hours apart gives
      // 1 + 1 = 2.
      return (int)TimeUnit.DAYS.convert(endMillis - startMillis, TimeUnit.MILLISECONDS) + 1;
   }

   public static final String formatDate(long millis, String format) {
      Intrinsics.checkParameterIsNotNull(format, "format");
      Date dateObj = new Date();
      dateObj.setTime(millis);
      // Formats in the default locale and time zone.
      String formatted = (new SimpleDateFormat(format)).format(dateObj);
      Intrinsics.checkExpressionValueIsNotNull(formatted, "SimpleDateFormat(format).format(dateObj)");
      return formatted;
   }

   // Uses the default pattern when bit 2 of the mask is set
   public static String formatDate$default(long millis, String format, int mask, Object marker) {
      String pattern = format;
      if ((mask & 2) != 0) {
         pattern = "yyyy/MM/dd";
      }

      return formatDate(millis, pattern);
   }

   public static final Date parseDate(String dateString, String format) {
      try {
         Intrinsics.checkParameterIsNotNull(dateString, "dateString");
         Intrinsics.checkParameterIsNotNull(format, "format");
         // Text that does not match format throws ParseException, rethrown unchecked.
         Date date = (new SimpleDateFormat(format)).parse(dateString);
         Intrinsics.checkExpressionValueIsNotNull(date, "formatter.parse(dateString)");
         return date;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Uses the default pattern when bit 2 of the mask is set
   public static Date parseDate$default(String dateString, String format, int mask, Object marker) {
      String pattern = format;
      if ((mask & 2) != 0) {
         pattern = "yyyy/MM/dd";
      }

      return parseDate(dateString, pattern);
   }

   public static final long sixWeeksLater(Long millis) {
      Calendar cal = Calendar.getInstance();
      if (millis != null) {
         Intrinsics.checkExpressionValueIsNotNull(cal, "cal");
         cal.setTimeInMillis(millis);
      }

      // 41 days later is the 42nd day counting the start, six full weeks.
      cal.add(Calendar.DAY_OF_MONTH, 41);
      Intrinsics.checkExpressionValueIsNotNull(cal, "cal");
      return startOfDay(cal.getTimeInMillis());
   }

   // Midnight of the given time's day, or of today when no time is given
   public static final long startOfDay(Long millis) {
      Calendar cal = Calendar.getInstance();
      if (millis != null) {
         Intrinsics.checkExpressionValueIsNotNull(cal, "cal");
         cal.setTimeInMillis(millis);
      }

      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      Intrinsics.checkExpressionValueIsNotNull(cal, "cal");
      return cal.getTimeInMillis();
   }

   // Uses null (today) when bit 1 of the mask is set
   public static long startOfDay$default(Long millis, int mask, Object marker) {
      if ((mask & 1) != 0) {
         millis = null;
      }

      return startOfDay(millis);
   }

   public static final float weeksBetween(long startMillis, long endMillis) {
      // 14 days inclusive gives 2.0, and 15 gives about 2.14.
      return (float)daysBetween(startMillis, endMillis) / (float)7;
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
